package com.syderel.player;

import android.view.View;

public class ViewContainer {

    public View view;

    private float x;
    private float y;

    public float getX(){
        return x;
    }

    public float getY(){
        return y;
    }

    public void setX(float x) {
        this.x = x;
        //Se obtiene el ancho, se multiplica * 0.5 y se le resta a x.
        //Lo mismo con el alto
        view.setX(x-view.getWidth()/2);
     }

    public void setY(float y) {
        this.y = y;
        view.setY(y-view.getHeight()/2);
    }

    public void setAlpha(float alpha ) {
        view.setAlpha(alpha);
    }

    public float getAlpha(){
        return view.getAlpha();
    }

    public void setRotation(float rot){
        view.setRotation(rot);
    }

    public float getRotation(){
        return view.getRotation();
    }
}
