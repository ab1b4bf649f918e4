package com.elberel.stickmanvstetris;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.elberel.stickmanvstetris.permission.C2D_MESSAGE";
        public static final String woodbrick="com.classicgame.brick.topgamefree.woodbrick";
    }
}
