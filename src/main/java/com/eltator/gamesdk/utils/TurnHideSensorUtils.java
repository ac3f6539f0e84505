/*
 * Detects a quick face-down-then-face-up turn of the device with the accelerometer and reports it
 * to one callback as a toggled hide flag, with a vibration. The singleton expects a set order:
 * isSupportSensor stores the context and finds the sensor, registerSensor adds the sensor listener
 * and a screen on/off receiver, and unRegisterSensor removes both. The listener runs a small state
 * machine on mReverseDownFlg and timeStartReverse, and ignores turns while the receiver has marked
 * the screen off.
 */
package com.eltator.gamesdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;

/**
 * @description: 翻转隐藏工具类
 */
public class TurnHideSensorUtils {
    /**
     * 加速度是10 我们设置的值是9.8
     */
    private static final float CRITICAL_DOWN_ANGLE = -9.8f;
    /**
     * Face-up limit on the z axis. The face-down limit is its negative, so a turn must swing the
     * reading across nearly the full range of gravity.
     */
    private static final float CRITICAL_UP_ANGLE = 9.8f;
    private static final String TAG = "xinxin";
    /**
     * Created eagerly. Every caller shares this one listener, callback and hide flag.
     */
    private static final TurnHideSensorUtils instance = new TurnHideSensorUtils();
    private SensorManager mSensorManager;
    private Sensor mGsensor;
    private Context mContext;
    private ScreenOnReceiver mScreenOnReceiver;
    /**
     * 标识屏幕是否亮屏
     */
    public volatile boolean isScreenOn = true;
    /**
     * -1 means waiting for face-down. 0 means face-down was seen and the listener is waiting for
     * face-up.
     */
    public int mReverseDownFlg = -1;
    public long timeStartReverse = 0;
    /**
     * In milliseconds. For example, face-down at 1000 and face-up at 3500 gives 2500, which is
     * within 3000, so the toggle fires. Face-up at 4500 gives 3500, so it does not.
     */
    private static final long TIME_REVERSE_MAX = 3 * 1000;  //超过3s重置变量
    public SensorCallback mSensorCallback;

    /**
     * Last value sent to the callback. Each accepted turn inverts it, starting from false.
     */
    private boolean isHide;

    public static TurnHideSensorUtils getInstance() {
        return instance;

    }

    /**
     * 是否支持传感器
     */
    public boolean isSupportSensor(Context context) {
        if (context == null) {
            return false;
        }
        // The context is kept for the vibrator and the screen receiver, so this method must run
        // before registerSensor.
        mContext = context;
        if (mGsensor == null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                mGsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
        Log.i(TAG, "isSupportSensor:" + (mGsensor != null)); //在有这个传感器情况下才会执行后面的listener

        return mGsensor != null;
    }

    /**
     * 注册gsensor
     */
    public void registerSensor(SensorCallback sensorCallback) {
        Log.i(TAG, "registerSensor");
        try {
            // When a callback is already present, only the callback is swapped, so the listener
            // and receiver are not registered twice. unRegisterSensor clears the callback, which
            // lets a later call register again.
            if (mSensorCallback != null) {
                mSensorCallback = sensorCallback;
            } else if (mSensorManager != null && mGsensor != null) {
                mSensorManager.registerListener(mGsensorListener, mGsensor, SensorManager.SENSOR_DELAY_GAME);
                mSensorCallback = sensorCallback;
                registerScreenOnOffReceiver();
            }
        } catch (Exception e) {
            Log.w(TAG, "registerSensor meet exception");
        }
    }

    /**
     * 执行传感器监听的回调内容
     */
    private final SensorEventListener mGsensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            /**
             * 设备屏幕朝上水平放置时，z轴读数约为重力加速度(正值)
             * 手机翻转后，z轴读数变为负值
             */
            if (sensorEvent.values[2] <= CRITICAL_DOWN_ANGLE && mReverseDownFlg < 0) {
                Log.d(TAG, "Received onSensorChanged Message:" + sensorEvent.values[2]);
                mReverseDownFlg = 0;
                timeStartReverse = System.currentTimeMillis();//记录翻转时间
            } else if (sensorEvent.values[2] >= CRITICAL_UP_ANGLE && mReverseDownFlg == 0) {
                mReverseDownFlg = -1;
                //判断翻转时间是否小于3S，否则重置变量
                if (System.currentTimeMillis() - timeStartReverse > TIME_REVERSE_MAX) {
                    Log.i(TAG, "Reverse time more than 3s.");
                } else {
                    Log.i(TAG, "mSensorCallback onSensorChanged");
                    // With the screen off or no callback, the state still resets, but isHide and
                    // the callback are left untouched.
                    if (mSensorCallback != null && isScreenOn) {
                        isHide = !isHide;
                        mSensorCallback.onReverseUp(isHide);
                        Log.i(TAG, "mSensorCallback onReverseUp");
                        // 手机震动
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };


    /**
     * 传感器回调提供方法
     */
    public interface SensorCallback {
        void onReverseUp(boolean isHide);
    }


    /**
     * 反注册传感器
     */
    public void unRegisterSensor() {
        Log.i(TAG, "unRegisterSensor");
        // Does nothing unless a sensor was found. In that case the callback is kept as well.
        if (mSensorManager != null && mGsensor != null) {
            mSensorCallback = null;
            mSensorManager.unregisterListener(mGsensorListener, mGsensor);
            unRegisterScreenOnReceiver();
        }
    }

    /**
     * 注册亮灭屏广播
     */
    private void registerScreenOnOffReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenOnReceiver = new ScreenOnReceiver();
        if (mContext != null) {
            mContext.registerReceiver(mScreenOnReceiver, filter);
        } else {
            Log.w(TAG, "registerScreenOnReceiver failed, mContext is null");
        }
    }

    /**
     * 设置是否隐藏标识
     */
    public void setHideValue(boolean hide) {
        // This lets callers resync the toggle so that the next flip produces !hide.
        isHide = hide;
    }

    /**
     * 反注册亮灭屏广播
     */
    private void unRegisterScreenOnReceiver() {
        // The reference is cleared only when unregistering succeeds. A failure is logged and the
        // reference is kept.
        if (mScreenOnReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mScreenOnReceiver);
                mScreenOnReceiver = null;
            } catch (Exception e) {
                Log.w(TAG, "mScreenOnReceiver not register, unregister failed");
            }
        }
    }

    private class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ScreenOnReceiver");
            // Other actions and null intents leave the flag unchanged. It starts true, so turns
            // are accepted before any broadcast arrives.
            if (intent != null) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    isScreenOn = true;
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    isScreenOn = false;
                }
            }
        }
    }

}
