package com.velteren.callerscreen.gravity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Moves the layers of a tilt picture with the phone's orientation, read from the rotation vector
 * sensor. The orientation at the first reading is the rest position. Tilting up to 30 degrees
 * shifts the front layers with the tilt, nearer layers more (one a quarter of the maximum offset,
 * four the full offset), and the back layer half as far the other way. The sensor is released
 * while the back view is detached from its window and taken again when it is reattached.
 */
public class GravityRotationHelper implements SensorEventListener {
    private static final float MAX_TILT = (float) Math.toRadians(30);
    /** Views already driven by a helper; a new helper for the same views replaces the old one. */
    private static final Map<View, GravityRotationHelper> sAttached = new WeakHashMap<>();

    private final Context mContext;
    private SensorManager mSensorManager;
    private GravityRotationImageView[] mFronts;
    private GravityRotationImageView mBack;
    private float mMaxOffset;
    private float[] mRest;
    private float mX;
    private float mY;
    private final float[] mMatrix = new float[9];
    private final float[] mOrientation = new float[3];

    public GravityRotationHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerListener(Context context) {
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregisterListener() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * one..four are the front layers from farthest to nearest; maxOffset is in pixels.
     */
    public void attachViewsFour(GravityRotationImageView one, GravityRotationImageView two,
                                GravityRotationImageView three, GravityRotationImageView four,
                                GravityRotationImageView back, float maxOffset) {
        GravityRotationHelper old = sAttached.put(back, this);
        if (old != null && old != this) {
            old.unregisterListener();
            old.mBack = null;
        }
        mFronts = new GravityRotationImageView[]{one, two, three, four};
        mBack = back;
        mMaxOffset = maxOffset;
        back.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mBack == v) {
                    registerListener(mContext);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                unregisterListener();
                if (mBack != v) {
                    v.removeOnAttachStateChangeListener(this);
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mBack == null) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(mMatrix, event.values);
        SensorManager.getOrientation(mMatrix, mOrientation);
        if (mRest == null) {
            mRest = new float[]{mOrientation[1], mOrientation[2]};
        }
        // Roll (around the long axis) moves sideways, pitch moves up and down.
        float x = clamp((mOrientation[2] - mRest[1]) / MAX_TILT);
        float y = clamp((mOrientation[1] - mRest[0]) / MAX_TILT);
        // Light smoothing so sensor noise does not make the layers shiver.
        mX += (x - mX) * 0.2f;
        mY += (y - mY) * 0.2f;
        for (int i = 0; i < mFronts.length; i++) {
            float f = (i + 1) / 4f;
            if (mFronts[i] != null) {
                mFronts[i].shift(mX * mMaxOffset * f, -mY * mMaxOffset * f, mMaxOffset);
            }
        }
        mBack.shift(-mX * mMaxOffset / 2, mY * mMaxOffset / 2, mMaxOffset / 2);
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
