package apps.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scales pixel sizes taken from the 720 x 1280 design to the real screen.
 */
public class UIHelper {
	private static final String TAG = "UIHelper";
	private static final int DESIGN_WIDTH = 720;
	private static final int DESIGN_HEIGHT = 1280;
	private Context mContext;
	private int screenWidth;
	private int screenHeight;

	public UIHelper(Context context) {
		mContext = context;
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}

	public int computeHeightScale(int designPx) {
		return designPx * screenHeight / DESIGN_HEIGHT;
	}

	public int computeWidthScale(int designPx) {
		return designPx * screenWidth / DESIGN_WIDTH;
	}

	/**
	 * A text size in pixels, designPx on a screen designHeight pixels high.
	 */
	public int getFontSizeByPic(int designPx, int designHeight) {
		return designPx * screenHeight / designHeight;
	}

	public boolean isPad() {
		return (mContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Reads a shown height (type 1: 5'6" ft in, 170.5 cm) or weight (type 2: 150.3 lbs, 66.0 kg)
	 * into the picker state: sets PublicData's dec and unit indices and returns the index of the
	 * whole-number wheel. Text without a number gives 170.0 cm or 66.0 kg.
	 */
	public Integer initWheelView(int type, String shownText) {
		Matcher m = Pattern.compile("\\d+").matcher(shownText);
		int whole = -1;
		String second = "0";
		if (m.find()) {
			whole = Integer.parseInt(m.group());
			if (m.find())
				second = m.group();
		}
		// after a decimal point only the first digit counts: 66.05 is index 0
		int dec = second.charAt(0) - '0';
		int index;
		if (type == 1) {
			if (whole < 0) {
				PublicData.heightVal_unit = 1;
				PublicData.heightVal_dec = 0;
				index = 80;
			} else if (shownText.indexOf('\'') != -1) {
				PublicData.heightVal_unit = 0;
				PublicData.heightVal_dec = Math.min(Integer.parseInt(second), PublicData.arrHeightFt_Dec.length - 1);
				index = clamp(whole - 3, PublicData.arrHeightFt_Int.length);
			} else {
				PublicData.heightVal_unit = 1;
				PublicData.heightVal_dec = dec;
				index = clamp(whole - 90, PublicData.arrHeight_Int.length);
			}
		} else {
			if (whole < 0) {
				PublicData.weightVal_unit = 1;
				PublicData.weightVal_dec = 0;
				index = 36;
			} else if (shownText.indexOf("lbs") != -1) {
				PublicData.weightVal_unit = 0;
				PublicData.weightVal_dec = dec;
				index = clamp(whole - 70, PublicData.arrWeightlbs_Int.length);
			} else {
				PublicData.weightVal_unit = 1;
				PublicData.weightVal_dec = dec;
				index = clamp(whole - 30, PublicData.arrWeight_Int.length);
			}
		}
		Log.d(TAG, "initWheelView " + type + " '" + shownText + "' -> " + index);
		return index;
	}

	private static int clamp(int index, int size) {
		return Math.max(0, Math.min(index, size - 1));
	}
}
