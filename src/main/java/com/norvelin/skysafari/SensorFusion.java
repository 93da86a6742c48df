package com.norvelin.skysafari;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the device orientation for the compass, tilt-to-slew and the telescope dock. All
 * matrices are 3x3, row by row, in SensorManager's convention: they turn device coordinates into
 * world coordinates (x east, y north, z up). Those referred to magnetic north are turned to true
 * north by the declination given through setMagneticDeclination.
 *
 * - rotationSensorMatrix: from the rotation vector sensor, the system's own fusion.
 * - smoothedAccMagSensorMatrix: from the low-pass filtered accelerometer and magnetometer.
 * - gameRotationSensorMatrix: from the game rotation vector (gyroscope and accelerometer, no
 *   magnetometer, so its north is arbitrary but it does not jump near metal).
 * - fusedOrientation: azimuth, pitch and roll in radians, as SensorManager.getOrientation gives
 *   them, from the gyroscope corrected over time by the accelerometer and magnetometer.
 */
public class SensorFusion implements SensorEventListener {
    /** Weight of a new accelerometer or magnetometer sample in the low-pass filter. */
    private static final float SMOOTHING = 0.2f;
    /** Weight of the gyroscope in the fused orientation; the rest comes from accelerometer and magnetometer. */
    private static final float GYRO_WEIGHT = 0.98f;
    private static final float NS_TO_S = 1.0f / 1000000000.0f;
    private static final float EPSILON = 0.000000001f;

    private final SkySafariActivity activity;
    private final SensorManager sensorManager;
    private final Sensor accelerometerSensor;
    private final Sensor magnetometerSensor;
    private final Sensor gyroscopeSensor;
    private final Sensor rotationSensor;
    private final Sensor gameRotationSensor;

    /** True when the device has a gyroscope and the game rotation vector built on it. */
    public final boolean hasGyroscope;
    public final boolean hasRotationSensor;

    public boolean accelerometersInitialized;
    public boolean magnetometerInitialized;
    public boolean gyroscopeInitialized;

    /** Low-pass filtered accelerometer reading, in m/s^2 along the device axes. */
    public float[] accelerometer = new float[3];
    private float[] magnetometer = new float[3];

    public float[] fusedOrientation = new float[3];
    public float[] rotationSensorMatrix = identityMatrix();
    public float[] smoothedAccMagSensorMatrix = identityMatrix();
    public float[] gameRotationSensorMatrix = identityMatrix();

    private boolean rotationSensorMatrixValid;
    private boolean accMagOrientationValid;
    private float[] accMagOrientation = new float[3];
    private float[] gyroMatrix = identityMatrix();
    private float[] gyroOrientation = new float[3];
    private long gyroTimestamp;

    /** East of true north is positive, in radians. */
    private float magneticDeclination;

    public SensorFusion(SkySafariActivity activity) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        gameRotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        hasGyroscope = gyroscopeSensor != null && gameRotationSensor != null;
        hasRotationSensor = rotationSensor != null;
    }

    /**
     * Starts listening to every orientation sensor the device has, at the given SensorManager
     * rate. Any earlier registration is replaced.
     */
    public void registerListeners(int rate) {
        sensorManager.unregisterListener(this);
        Sensor[] sensors = { accelerometerSensor, magnetometerSensor, gyroscopeSensor, rotationSensor, gameRotationSensor };
        for (Sensor sensor : sensors) {
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, rate);
            }
        }
    }

    public void unregisterListeners() {
        sensorManager.unregisterListener(this);
        // A later registration starts the gyroscope integration afresh.
        gyroTimestamp = 0;
        gyroscopeInitialized = false;
        accMagOrientationValid = false;
        accelerometersInitialized = false;
        magnetometerInitialized = false;
    }

    public void setMagneticDeclination(float declination) {
        magneticDeclination = declination;
    }

    public boolean isRotationSensorMatrixValid() {
        return rotationSensorMatrixValid;
    }

    /**
     * True while the back of the device points below the horizon, for example when it lies screen
     * up on a table.
     */
    public boolean isDeviceFacingDown() {
        return accelerometer[2] > 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                smooth(event.values, accelerometer, !accelerometersInitialized);
                accelerometersInitialized = true;
                updateAccMagMatrix();
                activity.gravityChanged();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                smooth(event.values, magnetometer, !magnetometerInitialized);
                magnetometerInitialized = true;
                updateAccMagMatrix();
                break;
            case Sensor.TYPE_GYROSCOPE:
                integrateGyroscope(event);
                break;
            case Sensor.TYPE_ROTATION_VECTOR: {
                float[] matrix = new float[9];
                SensorManager.getRotationMatrixFromVector(matrix, event.values);
                rotationSensorMatrix = toTrueNorth(matrix);
                rotationSensorMatrixValid = true;
                break;
            }
            case Sensor.TYPE_GAME_ROTATION_VECTOR: {
                float[] matrix = new float[9];
                SensorManager.getRotationMatrixFromVector(matrix, event.values);
                gameRotationSensorMatrix = matrix;
                break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static void smooth(float[] sample, float[] filtered, boolean first) {
        for (int i = 0; i < 3; i++) {
            filtered[i] = first ? sample[i] : filtered[i] + SMOOTHING * (sample[i] - filtered[i]);
        }
    }

    private void updateAccMagMatrix() {
        if (!accelerometersInitialized || !magnetometerInitialized) {
            return;
        }
        float[] matrix = new float[9];
        // Fails in free fall or when the field lies along gravity; the last matrix then stays.
        if (SensorManager.getRotationMatrix(matrix, null, accelerometer, magnetometer)) {
            smoothedAccMagSensorMatrix = toTrueNorth(matrix);
            SensorManager.getOrientation(smoothedAccMagSensorMatrix, accMagOrientation);
            accMagOrientationValid = true;
            if (gyroscopeSensor == null) {
                System.arraycopy(accMagOrientation, 0, fusedOrientation, 0, 3);
            }
        }
    }

    /**
     * Turns the gyroscope's rates into a rotation since the last sample and applies it to the
     * gyroscope orientation, which is then pulled slightly toward the accelerometer and
     * magnetometer orientation to cancel its drift.
     */
    private void integrateGyroscope(SensorEvent event) {
        // The integration starts from the accelerometer and magnetometer orientation.
        if (!accMagOrientationValid) {
            return;
        }
        if (!gyroscopeInitialized) {
            gyroMatrix = rotationMatrixFromOrientation(accMagOrientation);
            System.arraycopy(accMagOrientation, 0, gyroOrientation, 0, 3);
            gyroscopeInitialized = true;
        }
        if (gyroTimestamp != 0) {
            float dT = (event.timestamp - gyroTimestamp) * NS_TO_S;
            float[] deltaMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(deltaMatrix, rotationVectorFromRates(event.values, dT));
            gyroMatrix = matrixMultiplication(gyroMatrix, deltaMatrix);
            SensorManager.getOrientation(gyroMatrix, gyroOrientation);

            for (int i = 0; i < 3; i++) {
                fusedOrientation[i] = fuseAngle(gyroOrientation[i], accMagOrientation[i]);
            }
            gyroMatrix = rotationMatrixFromOrientation(fusedOrientation);
            System.arraycopy(fusedOrientation, 0, gyroOrientation, 0, 3);
        }
        gyroTimestamp = event.timestamp;
    }

    /**
     * Unit quaternion (x, y, z, w) of the turn made at the given rates (rad/s) during dT seconds.
     */
    private static float[] rotationVectorFromRates(float[] rates, float dT) {
        float magnitude = (float) Math.sqrt(rates[0] * rates[0] + rates[1] * rates[1] + rates[2] * rates[2]);
        float[] axis = { rates[0], rates[1], rates[2] };
        if (magnitude > EPSILON) {
            axis[0] /= magnitude;
            axis[1] /= magnitude;
            axis[2] /= magnitude;
        }
        float halfAngle = magnitude * dT / 2.0f;
        float sinHalf = (float) Math.sin(halfAngle);
        return new float[] { sinHalf * axis[0], sinHalf * axis[1], sinHalf * axis[2], (float) Math.cos(halfAngle) };
    }

    /**
     * Weighted mean of two angles in -pi..pi that takes the shorter way round, so +179 and -179
     * degrees average to 180 and not to 0.
     */
    private static float fuseAngle(float gyroAngle, float accMagAngle) {
        float twoPi = (float) (2.0 * Math.PI);
        if (gyroAngle - accMagAngle > Math.PI) {
            accMagAngle += twoPi;
        } else if (accMagAngle - gyroAngle > Math.PI) {
            gyroAngle += twoPi;
        }
        float fused = GYRO_WEIGHT * gyroAngle + (1.0f - GYRO_WEIGHT) * accMagAngle;
        if (fused > Math.PI) {
            fused -= twoPi;
        }
        return fused;
    }

    /**
     * Inverse of SensorManager.getOrientation: the matrix whose azimuth, pitch and roll are the
     * given ones.
     */
    private float[] rotationMatrixFromOrientation(float[] orientation) {
        float sinX = (float) Math.sin(orientation[1]);
        float cosX = (float) Math.cos(orientation[1]);
        float sinY = (float) Math.sin(orientation[2]);
        float cosY = (float) Math.cos(orientation[2]);
        float sinZ = (float) Math.sin(orientation[0]);
        float cosZ = (float) Math.cos(orientation[0]);

        float[] xMatrix = { 1.0f, 0.0f, 0.0f, 0.0f, cosX, sinX, 0.0f, -sinX, cosX };
        float[] yMatrix = { cosY, 0.0f, sinY, 0.0f, 1.0f, 0.0f, -sinY, 0.0f, cosY };
        float[] zMatrix = { cosZ, sinZ, 0.0f, -sinZ, cosZ, 0.0f, 0.0f, 0.0f, 1.0f };
        return matrixMultiplication(zMatrix, matrixMultiplication(xMatrix, yMatrix));
    }

    /**
     * Turns a magnetic-north matrix to true north: a turn about the vertical by minus the
     * declination, applied on the world side.
     */
    private float[] toTrueNorth(float[] matrix) {
        if (magneticDeclination == 0) {
            return matrix;
        }
        float cosD = (float) Math.cos(magneticDeclination);
        float sinD = (float) Math.sin(magneticDeclination);
        float[] turn = { cosD, sinD, 0.0f, -sinD, cosD, 0.0f, 0.0f, 0.0f, 1.0f };
        return matrixMultiplication(turn, matrix);
    }

    /**
     * Matrix of the turn by angle radians about axis (a unit vector), counterclockwise when seen
     * from the tip of the axis.
     */
    public float[] calculateRotationMatrix(float angle, float[] axis) {
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        float t = 1.0f - c;
        float x = axis[0];
        float y = axis[1];
        float z = axis[2];
        return new float[] {
                t * x * x + c,     t * x * y - s * z, t * x * z + s * y,
                t * x * y + s * z, t * y * y + c,     t * y * z - s * x,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c
        };
    }

    /** The product a times b. */
    public float[] matrixMultiplication(float[] a, float[] b) {
        float[] result = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                result[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
            }
        }
        return result;
    }

    public double[] transposeMatrix(double[] matrix) {
        return new double[] {
                matrix[0], matrix[3], matrix[6],
                matrix[1], matrix[4], matrix[7],
                matrix[2], matrix[5], matrix[8]
        };
    }

    private static float[] identityMatrix() {
        return new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f };
    }
}
