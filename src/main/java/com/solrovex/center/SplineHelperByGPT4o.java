package com.solrovex.center;

/**
 * A natural cubic spline through control points, used to shape the recents card transforms.
 * Points are given as interleaved x, y pairs with rising x; outside the points the end values
 * hold.
 */
public class SplineHelperByGPT4o {
    private double[] mX = new double[0];
    private double[] mY = new double[0];
    private double[] mM = new double[0];

    /** Sets the control points from interleaved x, y pairs. */
    public void setData(double[] points) {
        int n = points == null ? 0 : points.length / 2;
        mX = new double[n];
        mY = new double[n];
        for (int i = 0; i < n; i++) {
            mX[i] = points[2 * i];
            mY[i] = points[2 * i + 1];
        }
        mM = secondDerivatives(mX, mY);
    }

    /** Returns the spline's value at x. */
    public double interpolate(double x) {
        int n = mX.length;
        if (n == 0) {
            return 0;
        }
        if (n == 1 || x <= mX[0]) {
            return mY[0];
        }
        if (x >= mX[n - 1]) {
            return mY[n - 1];
        }
        int i = 0;
        while (x > mX[i + 1]) {
            i++;
        }
        double h = mX[i + 1] - mX[i];
        if (h == 0) {
            return mY[i];
        }
        double a = (mX[i + 1] - x) / h;
        double b = (x - mX[i]) / h;
        return a * mY[i] + b * mY[i + 1]
                + ((a * a * a - a) * mM[i] + (b * b * b - b) * mM[i + 1]) * h * h / 6.0;
    }

    private static double[] secondDerivatives(double[] x, double[] y) {
        int n = x.length;
        double[] m = new double[n];
        if (n < 3) {
            return m;
        }
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double p = sig * m[i - 1] + 2.0;
            m[i] = (sig - 1.0) / p;
            double d = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * d / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        m[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) {
            m[k] = m[k] * m[k + 1] + u[k];
        }
        return m;
    }
}
