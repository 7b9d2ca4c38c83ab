/*
 * checkAsk sorts the permissions into already held and still to ask. If any must be asked, the
 * object puts itself in the static pending list and calls requestPermissions with its tag as the
 * request code. handleResult then takes every pending object with that code whose asked
 * permissions all appear in the answer and removes it. It sorts that object's asked permissions by
 * the results and calls onGranted, onDenied or both. The pending list is shared across every
 * activity.
 */
package com.belmeza.carsclient.base.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * with(activity).tag(n).permission(...).callback(cb).checkAsk(); the activity's
 * onRequestPermissionsResult passes the answer to handleResult.
 */
public class PermissionManager
{
    //requests waiting for an answer; several may share a tag
    private static final List<PermissionManager> pending = new ArrayList<>();

    private final Activity activity;
    private int tag;
    /**
     * With no permission() call the array is empty, so checkAsk reports onGranted with an empty
     * list.
     */
    private PermissionEnum[] permissions = new PermissionEnum[0];
    private PerimissionsCallback callback;
    /**
     * Holds both the permissions already granted at checkAsk and those granted in the answer, so
     * the later onGranted reports both together.
     */
    private final ArrayList<PermissionEnum> granted = new ArrayList<>();
    private final ArrayList<PermissionEnum> asked = new ArrayList<>();

    private PermissionManager(Activity activity)
    {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity)
    {
        return new PermissionManager(activity);
    }

    public PermissionManager tag(int tag)
    {
        this.tag = tag;
        return this;
    }

    public PermissionManager permission(PermissionEnum... permissions)
    {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager callback(PerimissionsCallback callback)
    {
        this.callback = callback;
        return this;
    }

    //all granted: onGranted at once; else the missing ones are asked and the answer comes to handleResult
    public void checkAsk()
    {
        for (PermissionEnum p : permissions)
        {
            if (ContextCompat.checkSelfPermission(activity, p.permission) == PackageManager.PERMISSION_GRANTED)
            {
                granted.add(p);
            } else
            {
                asked.add(p);
            }
        }
        if (asked.isEmpty())
        {
            if (callback != null)
            {
                callback.onGranted(granted);
            }
            return;
        }
        String[] names = new String[asked.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = asked.get(i).permission;
        }
        // Added before the request, so the object is already pending when the answer arrives.
        pending.add(this);
        // The tag is 0 unless tag() was called.
        ActivityCompat.requestPermissions(activity, names, tag);
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults)
    {
        List<String> answered = Arrays.asList(permissions);
        // Loops over a copy because matching entries are removed inside the loop.
        for (PermissionManager m : new ArrayList<>(pending))
        {
            // A shared tag alone is not enough: of two pending requests with tag 1, one asking
            // location and one asking storage, an answer naming only storage matches just the
            // second.
            if (m.tag != requestCode || !m.isAnsweredBy(answered))
            {
                continue;
            }
            pending.remove(m);
            ArrayList<PermissionEnum> denied = new ArrayList<>();
            for (PermissionEnum p : m.asked)
            {
                // isAnsweredBy has already checked that every asked permission is in the answer,
                // so indexOf cannot return -1 here.
                if (grantResults[answered.indexOf(p.permission)] == PackageManager.PERMISSION_GRANTED)
                {
                    m.granted.add(p);
                } else
                {
                    denied.add(p);
                }
            }
            // A request with no callback is still removed from pending; its results are simply not
            // reported.
            if (m.callback == null)
            {
                continue;
            }
            // Both callbacks can fire for one answer, e.g. storage held at checkAsk, location
            // denied: onGranted with storage, then onDenied with location.
            if (!m.granted.isEmpty())
            {
                m.callback.onGranted(m.granted);
            }
            if (!denied.isEmpty())
            {
                m.callback.onDenied(denied);
            }
        }
    }

    private boolean isAnsweredBy(List<String> answered)
    {
        for (PermissionEnum p : asked)
        {
            if (!answered.contains(p.permission))
            {
                return false;
            }
        }
        return true;
    }
}
