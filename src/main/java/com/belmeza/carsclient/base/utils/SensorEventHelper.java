/*
 * Listens to the rotation vector sensor at UI rate and turns each reading into a compass heading
 * from 0 to 360 degrees. The heading is applied as the rotate angle of the marker last passed to
 * setCurrentMarker. Readings within 3 degrees of the last stored heading are dropped.
 */
package com.belmeza.carsclient.base.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the current marker to the device's heading (rotation vector sensor).
 */
public class SensorEventHelper implements SensorEventListener
{
    private final SensorManager sensorManager;
    private final Sensor rotation;
    private float angle;
    private Marker marker;

    public SensorEventHelper(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void registerSensorListener()
    {
        // Unregistering first keeps repeated calls from registering twice; on devices without the
        // sensor nothing is registered.
        sensorManager.unregisterListener(this);
        if (rotation != null)
        {
            sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unRegisterSensorListener()
    {
        sensorManager.unregisterListener(this);
    }

    public void setCurrentMarker(Marker marker)
    {
        this.marker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float[] r = new float[9];
        SensorManager.getRotationMatrixFromVector(r, event.values);
        float[] orientation = new float[3];
        SensorManager.getOrientation(r, orientation);
        // The azimuth comes in radians from -pi to pi; adding 360 and taking the remainder maps it
        // to 0..360, e.g. -90 becomes 270.
        float heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
        if (Math.abs(heading - angle) < 3)
        {
            return;
        }
        // Stored even when no marker is set, so a marker set later only turns once the heading
        // moves 3 or more degrees.
        angle = heading;
        if (marker != null)
        {
            //the marker's rotate angle counts counter-clockwise from north
            marker.setRotateAngle(360 - heading);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
