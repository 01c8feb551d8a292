// Stand-in for Minecraft's PoseStack (the host's, not the mod's): a stack of transforms; here translations only.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0, 0, 0));
    }

    public void pushPose() {
        Pose top = last();
        poses.push(new Pose(top.x, top.y, top.z));
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("popPose without pushPose");
        }
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        Pose top = last();
        top.x += x;
        top.y += y;
        top.z += z;
    }

    public Pose last() {
        return poses.peek();
    }

    public boolean isEmpty() {
        return poses.size() == 1;
    }

    /**
     * Keeps only an offset. Minecraft's Pose carries a pose matrix and a normal matrix, so
     * rotation and scale have nowhere to go here.
     */
    public static final class Pose {
        private double x;
        private double y;
        private double z;

        Pose(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /** The point moved by this pose (a translation here). */
        public double[] transform(double px, double py, double pz) {
            return new double[]{px + x, py + y, pz + z};
        }
    }
}
