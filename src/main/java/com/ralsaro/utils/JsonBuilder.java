package com.ralsaro.utils;

import android.graphics.Matrix;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonBuilder {
    public static JSONArray matrix(Matrix matrix) {
        // A Matrix holds exactly 9 values in row-major order.
        float[] values = new float[9];
        matrix.getValues(values);
        JSONArray matrixJson = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            try {
                matrixJson.put(i, values[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return matrixJson;
    }

}
