/*
 * Binary searches over a coordinate list sorted ascending by one axis, used to find the POIs whose
 * value lies within a band. A MyValueResolver picks which axis to read, and it must match the axis
 * the list was sorted by. findAroundLightning runs one search for the lower bound and one for the
 * upper bound and packs both indices into a MyRange.
 */
package fi.caltetra.poi;

import android.util.Log;

import java.util.List;
import java.util.Locale;

public class MyPoiSearchTools {

	/**
	 * The searches call these helpers for mid and mid + 1, and mid + 1 stays within the list
	 * because mid < high whenever low < high.
	 */
	private static boolean isBiggerOrEqualValueAtIndex(List<MyCoordinate> list, double x, int index, MyValueResolver resolver)
	{
        double val = resolver.getValue(list.get(index));
        return (val >= x);
	}
	
	private static boolean isBiggerValueAtIndex(List<MyCoordinate> list, double x, int index, MyValueResolver resolver)
	{
        double val = resolver.getValue(list.get(index));
        return (val > x);
	}
	
	public static interface MyValueResolver
	{
		double getValue(MyCoordinate c);
	}
	
	public static class LatResolver implements MyValueResolver
	{
		@Override
		public double getValue(MyCoordinate c) {
			return c.getLat();
		}
	}
	
	public static class LonResolver implements MyValueResolver
	{
		@Override
		public double getValue(MyCoordinate c) {
			return c.getLon();
		}
	}
	
        private static void verbose(List<MyCoordinate> list, int low, int high, int mid, MyValueResolver resolver)
        {
            System.out.println();
            System.out.println("low  = " + low);
            System.out.println("high = " + high);
            System.out.println("mid = " + mid);

            MyCoordinate clow = list.get(low);
            MyCoordinate chigh = list.get(low);
            MyCoordinate cmid = list.get(mid);
            MyCoordinate cmidp = list.get(mid + 1);

            System.out.println("low val  = " + resolver.getValue(clow));
            System.out.println("high val = " + resolver.getValue(chigh));
            System.out.println("Mid val  = " + resolver.getValue(cmid));
            System.out.println("Mid+val  = " + resolver.getValue(cmidp));
        }

	/**
	 * Returns the last index whose value is <= x, or -1 when every value is larger. For example,
	 * with values 1,2,3,4,5 and x = 3.5, index 2 holds 3, which is not > x, and index 3 holds 4,
	 * which is > x, so the result is 2.
	 */
	public static int getFirstSmallerOrEqual(List<MyCoordinate> list, double x, MyValueResolver resolver)
	{
		int low = 0; 
		int high = list.size() - 1;
		int ret = -1;

		if (list == null || list.size() == 0) {
			ret = -1;
		} else if (resolver.getValue(list.get(low)) > x) {
			// value is left of the whole range
			ret = -1;
		} else if (x > resolver.getValue(list.get(high))) {
			// value is right of the whole range
			ret = high;
		} else {
                        // Each pass halves low..high until mid and mid + 1 straddle x or the
                        // bounds meet.
                        while (ret < 0) {
                          if (low == high) {
                            ret = high;
                          } else {

                            int mid = (low + high) / 2;

                            boolean midIsHigher = isBiggerValueAtIndex(list, x, mid, resolver);
                            boolean midPlusIsHigher = isBiggerValueAtIndex(list, x, mid + 1, resolver);

                            if (midIsHigher && midPlusIsHigher) {
                              high = mid;
                            } else if (!midIsHigher && !midPlusIsHigher) {
                              low = mid + 1;
                            } else if (!midIsHigher && midPlusIsHigher) {
                              ret = mid; // mid is first smaller value
                            } else if (midIsHigher && !midPlusIsHigher) {
                              // A larger value just before a smaller one can occur only in an
                              // unsorted list, so the search gives up with -1.
                              Log.w(MyPoiSearchTools.class.getName(), "getFirstSmallerOrEqual Coordinate list is not sorted!");
                              ret = -1;
                              break;
                            }
                          }
                        }
                }
		return ret;
	}
	
	/**
	 * Returns the first index whose value is >= x, or -1 when every value is smaller. For example,
	 * with values 1,2,3,4,5 and x = 1.5, high shrinks from 4 to 2 to 1. Then index 0 holds 1 and
	 * index 1 holds 2, so the result is 1.
	 */
	public static int getFirstEqualOrBigger(List<MyCoordinate> list, double x, MyValueResolver resolver)
	{
		int low = 0; 
		int high = list.size() - 1;
		int ret = -1;

		if (list == null || list.size() == 0) {
			ret = -1;
		} else if (resolver.getValue(list.get(low)) >= x) {
			// value is left of the whole range
			ret = low;
		} else if (x > resolver.getValue(list.get(high))) {
			// value is right of the whole range
			ret = -1;
		} else {
			while (ret < 0) {
				if (low == high) {
					ret = high;
				} else {

					int mid = (low + high) / 2;

					boolean midIsEqualOrBigger = isBiggerOrEqualValueAtIndex(list, x, mid, resolver);
					boolean midPlusIsEqualOrBigger = isBiggerOrEqualValueAtIndex(list, x, mid + 1, resolver);

					if (midIsEqualOrBigger && midPlusIsEqualOrBigger) {
						high = mid;
					} else if (!midIsEqualOrBigger && !midPlusIsEqualOrBigger) {
						// Setting low to mid still narrows the range. value(high) >= x holds
						// throughout, so once high = low + 1 this branch cannot be reached.
						low = mid;
					} else if (!midIsEqualOrBigger && midPlusIsEqualOrBigger) {
						ret = mid + 1; // mid + 1 is first equal or bigger value
					} else if (midIsEqualOrBigger && !midPlusIsEqualOrBigger) {
                            Log.w(MyPoiSearchTools.class.getName(), "getFirstEqualOrBigger Coordinate list is not sorted!");
                            ret = -1;
                            break;
					}
				}
			}
		}
		return ret;
	}
	
	public static class MyRange
	{
		public int low = 0; // default is zero length range
		public int high = 0;
		
		public String toString()
		{
			String s = String.format(Locale.US, "low = %d high = %d", low, high);
			return s;
		}
	}
	
	/**
	 * Returns null for a null or empty list, or when every value lies below value - delta or above
	 * value + delta. Otherwise low is the first index >= value - delta and high the last index <=
	 * value + delta. If no value falls inside the band, low ends above high: for values 1 and 5
	 * with value 3 and delta 1, low is 1 and high is 0.
	 */
	public static MyRange findAroundLightning(List<MyCoordinate> allpois, double value, double delta, MyValueResolver resolver)
	{
            MyRange ret = null;

            if (allpois == null) {
                // nop
            } else if (allpois.size() == 0) {
                // nop
            } else {
                double min = value - delta;
                double max = value + delta;
                int l = getFirstEqualOrBigger(allpois, min, resolver);
                int h = getFirstSmallerOrEqual(allpois, max, resolver);

                if (l < 0 || h < 0) {
                    // nop
                } else {
                    ret = new MyRange();
                    ret.low = l;
                    ret.high = h;
                }
            }
            return ret;
	}
}
