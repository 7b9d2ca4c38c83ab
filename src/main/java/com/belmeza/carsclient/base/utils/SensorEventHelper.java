package com.belmeza.carsclient.base.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the current marker to the device's heading (rotation vector, else accelerometer + magnetic field).
 */
public class SensorEventHelper implements SensorEventListener
{
    private final SensorManager sensorManager;
    private final Sensor rotation;
    private final Sensor accelerometer;
    private final Sensor magnetic;
    private float[] gravity;
    private float[] geomagnetic;
    private float angle;
    private Marker marker;

    public SensorEventHelper(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void registerSensorListener()
    {
        sensorManager.unregisterListener(this);
        if (rotation != null)
        {
            sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
        } else if (accelerometer != null && magnetic != null)
        {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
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
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ROTATION_VECTOR)
        {
            SensorManager.getRotationMatrixFromVector(r, event.values);
        } else
        {
            if (type == Sensor.TYPE_ACCELEROMETER)
            {
                gravity = event.values.clone();
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD)
            {
                geomagnetic = event.values.clone();
            }
            if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(r, null, gravity, geomagnetic))
            {
                return;
            }
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(r, orientation);
        float heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
        if (Math.abs(heading - angle) < 3)
        {
            return;
        }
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
