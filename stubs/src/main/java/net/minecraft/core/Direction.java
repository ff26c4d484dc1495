// Stand-in for the host (Minecraft/NeoForge): the six block faces with their unit steps.
package net.minecraft.core;

public enum Direction {
    DOWN("down", 0, -1, 0, Axis.Y),
    UP("up", 0, 1, 0, Axis.Y),
    NORTH("north", 0, 0, -1, Axis.Z),
    SOUTH("south", 0, 0, 1, Axis.Z),
    WEST("west", -1, 0, 0, Axis.X),
    EAST("east", 1, 0, 0, Axis.X);

    private final String name;
    private final int dx;
    private final int dy;
    private final int dz;
    private final Axis axis;

    Direction(String name, int dx, int dy, int dz, Axis axis) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.axis = axis;
    }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public Axis getAxis() { return axis; }

    public Direction getOpposite() {
        switch (this) {
            case DOWN: return UP;
            case UP: return DOWN;
            case NORTH: return SOUTH;
            case SOUTH: return NORTH;
            case WEST: return EAST;
            default: return WEST;
        }
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting from negative infinity, a zero vector yields DOWN here; the game starts from
        // Float.MIN_VALUE, so it yields NORTH.
        double max = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > max) {
                max = dot;
                best = d;
            }
        }
        return best;
    }

    @Override
    public String toString() { return name; }

    public enum Axis {
        X, Y, Z;
    }
}
