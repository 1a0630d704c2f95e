package com.norbelia.fileexplorer.business;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class RHelper {
    /**
     * get int 'R.string.id' from its name
    */
    public static int getRStringInt(Context context, String name) {
        return getRInt(context, "string", name);
    }

    /**
     * get int 'R.drawable.name' from its name
    */
    public static int getRDrawableInt(Context context, String name) {
        return getRInt(context, "drawable", name);
    }

    /**
     * get int 'R.color.id' from its name
    */
    public static int getRColorInt(Context context, String name) {
        return getRInt(context, "color", name);
    }

    /**
     * get int 'R.id.id' from its name
    */
    public static int getRIdInt(Context context, String name) {
        return getRInt(context, "id", name);
    }

    /**
     * get int 'R.layout.name' from its name
    */
    public static int getRLayoutInt(Context context, String name) {
        return getRInt(context, "layout", name);
    }

    /**
     * get int 'R.anim.id' from its name
    */
    public static int getRAnimInt(Context context, String name) {
        return getRInt(context, "anim", name);
    }

    /**
     * Resolves a resource id by reflecting on the app's generated R class. With type "drawable" and
     * name "mp3" it reads R$drawable.mp3.
     */
    public static int getRInt(Context context, String type, String name) {

        int id = 0;
        String fullName = context.getPackageName() + "." + "R" + "$" + type;
        try {
            Class<?> clazz = Class.forName(fullName);
            Field field = clazz.getField(name);
            // Resource fields are static, so the argument passed to get is ignored.
            Object value = field.get(field.getName());
            id =  Integer.parseInt(value.toString());
        } catch (Exception e) {
            Log.e("getIdByReflection error", e.getMessage());
        }

        return id;
    }

}
