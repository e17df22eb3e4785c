/*
 * Computes the Euclidean distance between two float vectors; for example, (0,0) and (3,4) give 5.
 */
package app.core;

public final class EuclideanDistance {

  public static double distance(final float[] x, final float[] y) {

    double sum;
    sum = 0;

    // The loop runs over x's length, so y must be at least as long as x.
    for (int index = 0; index < x.length; index++)
      sum += Math.pow((x[index] - y[index]), 2);

    return Math.sqrt(sum);
  }

}
