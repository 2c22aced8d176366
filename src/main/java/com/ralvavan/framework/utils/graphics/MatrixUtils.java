/*
 * Helper for animating between two Matrix values by interpolating their nine entries.
 */
package com.ralvavan.framework.utils.graphics;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixUtils
{
    /**
     * An evaluator to interpolate values between 2 {@link Matrix} instances. It is not Thread safe.
     */
    public static class MatrixEvaluator implements TypeEvaluator<Matrix>
    {
        boolean initialized = false;
        Matrix result = new Matrix();
        float[] startValues = new float[9];
        float[] endValues = new float[9];
        float[] currentValues = new float[9];

        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue)
        {
            // Copies both matrices into the reused arrays whenever initialized is false.
            if (!initialized)
            {
                startValue.getValues(startValues);
                endValue.getValues(endValues);
            }

            for (int i = 0; i < 9; i++)
            {
                // Linear blend per entry: fraction 0.25 from 0 to 8 gives 2.
                currentValues[i] = startValues[i] * (1.0f-fraction) + endValues[i] * fraction;
            }

            // The same result Matrix is returned on every call, so its values change on the next
            // evaluate.
            result.setValues(currentValues);
            return result;
        }
    }
}
