package com.syderel.player;

import aurelienribon.tweenengine.TweenAccessor;

public class ViewContainerAccessor implements TweenAccessor<ViewContainer> {

    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_XY = 3;
    public static final int ALPHA = 4;
    public static final int ROTATION = 5;

    /**
     * Gets the number of attributes handled by the accessor, given a tween type.
     *
     * @param tweenType An arbitrary number used to associate an integer with a tween type. These integers are
     *                  chosen in the tween engine.
     * @return The number of values associated to the given tween type.
     */
    @Override
    public int getValues(ViewContainer target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_X: returnValues[0] = target.getX(); return 1;
            case POSITION_Y: returnValues[0] = target.getY(); return 1;
            case POSITION_XY: returnValues[0] = target.getX();
                returnValues[1] = target.getY(); return 2;
            case ALPHA: returnValues[0] = target.getAlpha(); return 1;
            case ROTATION: returnValues[0] = target.getRotation(); return 1;
            default: assert false; return -1;
        }
    }

    /**
     * Sets the attributes of the target given a tween type.
     *
     * @param target The target whose attributes must be set.
     * @param tweenType An arbitrary number used to associate an integer with a tween type. These integers are
     *                  chosen in the tween engine.
     * @param newValues The new values of the attributes.
     */
    @Override
    public void setValues(ViewContainer target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_X: target.setX(newValues[0]); break;
            case POSITION_Y: target.setY(newValues[0]); break;
            case POSITION_XY: target.setX(newValues[0]);
                target.setY(newValues[1]); break;
            case ALPHA: target.setAlpha(newValues[0]); break;
            case ROTATION: target.setRotation(newValues[0]); break;

            default: assert false;
        }
    }
}
