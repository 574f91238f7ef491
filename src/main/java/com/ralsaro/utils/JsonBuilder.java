/*
 * Turns a Matrix into a nine-number JSONArray and a RectF into a JSON object with four sides;
 * JsonParser reads both shapes back.
 */
package com.ralsaro.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    public static JSONArray matrix(Matrix matrix) {
        // The nine values are stored in Matrix order, index i at position i.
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

    /**
     * Unlike matrix(), this passes JSONException on, which put throws for NaN or infinite values.
     */
    public static JSONObject rect(RectF rect) throws JSONException {
        JSONObject rectJson = new JSONObject();
        rectJson.put("left", rect.left);
        rectJson.put("top", rect.top);
        rectJson.put("right", rect.right);
        rectJson.put("bottom", rect.bottom);
        return rectJson;
    }

}
