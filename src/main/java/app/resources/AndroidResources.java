package app.resources;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.text.MessageFormat;

import app.android.ServiceLocator;

import ids.DimensionIds;

import lang.HtmlUtils;

import strings.StringUtils;

/** -----------------------------------------------------------------------------
 *  Статический доступ к <tt>android.content.res.Resources</tt> приложения.
 *  Пока ресурсы не заданы через {@link #initialize(Context)}, методы бросают
 *  <tt>IllegalStateException</tt>.
 *  -----------------------------------------------------------------------------
 */
public abstract class AndroidResources{
	/**
	 * Set by initialize only while it is still null, so the first Context's Resources stays for
	 * the process. It is public, so a direct assignment bypasses that rule.
	 */
	public static Resources resources;
	private static final String APP_LOG_TAG="aTws";
	public static int getColor(final int colorId){
		if(resources == null){
			failNotInitialized("L.getColor()");
		}
		return resources.getColor(
			colorId
		);
	}
	/**
	 * Before initialize, this tries the system Resources first. It only fails if the id is not
	 * found there.
	 */
	public static float getDimension2(final int dimensionId){
		if(resources == null){
			try{
				return Resources.getSystem().getDimension(dimensionId);
			}catch(Resources.NotFoundException nfe){
				failNotInitialized("L.getDimension()");
			}
		}
		return resources.getDimension(
			dimensionId
		);
	}
	/** The dimension in whole pixels (see getDimension2). */
	public static int getDimension(final int dimensionId){
		return (int) getDimension2(dimensionId);
	}
	public static float[] getFloatArray(final int arrayId){
		final TypedArray typedArray = getTypedArray(arrayId);
		final int arrayLength = typedArray.length();
		float[] floatArray = new float[arrayLength];
		for(int i = 0; i < arrayLength; ++i){
			// Entries with no value fall back to the default_array_dimension dimension, looked up
			// again for each such entry.
			floatArray[i] = typedArray.getDimension(i, getDimension2(DimensionIds.default_array_dimension));
		}
		typedArray.recycle();
		return floatArray;
	}
	public static int getDimensionPixels(final int dimensionId){
		if(resources == null){
			failNotInitialized("L.getDimensionPixels()");
		}
		return resources.getDimensionPixelSize(
			dimensionId
		);
	}
	/** Same as getDimensionPixels (the name the price-ladder cells call). */
	public static int getPixelSize(final int dimensionId){
		return getDimensionPixels(dimensionId);
	}

	/** Same as getDimensionPixels (the name the UI toolkit calls). */
	public static int getDimensionPixelSize(final int dimensionId){
		return getDimensionPixels(dimensionId);
	}
	public static Drawable getDrawable(final int drawableId){
		if(resources == null){
			failNotInitialized("L.getDrawable()");
		}
		return resources.getDrawable(
			drawableId
		);
	}
	public static int getInteger(final int integerId){
		if(resources == null){
			failNotInitialized("L.getInteger()");
		}
		return resources.getInteger(
			integerId
		);
	}
	/**
	 * An id of 0 gives "" even before initialize. Before initialize, strict mode throws and
	 * otherwise "" is returned.
	 */
	public static String getString(final int strId){
		if(strId == 0){
			return "";
		}

		if(resources == null){
			if(ServiceLocator.instance().isStrictMode()){
				failNotInitialized("L.getString()");
			}

			return "";
		}

		return resources.getString(
			strId
		);
	}
	/** The string resource with its {0}, {1}... placeholders filled (see getFormattedString). */
	public static String formatString(int resourceId, Object... formatArgs) {
		return getFormattedString(resourceId, formatArgs);
	}

	/** The string resource with its {0}, {1}... placeholders filled (see getFormattedString). */
	public static String format(int resourceId, Object... formatArgs) {
		return getFormattedString(resourceId, formatArgs);
	}

	/**
	 * Unlike getString, this has no strict-mode check and always throws before initialize.
	 */
	public static String
	getFormattedString(
		int resourceId,
		Object... formatArgs
	){
		if(resources == null){
			failNotInitialized("L.getString(params)");
		}

		String s = resources.getString(resourceId);

		if(s != null){
			// Every quote is doubled, so a resource string cannot use quotes to escape braces. For
			// example, "it's {0}" formatted with 5 becomes "it's 5".
			s = s.replace("'", "''"); // одинарные кавычки удваиваются, иначе MessageFormat примет их за начало экранированного текста
			// Uses the default locale, so a number argument such as 1234 may come out with
			// grouping, as "1,234".
			s = MessageFormat.format(s, formatArgs);
		}

		return s;
	}
	public static TypedArray getTypedArray(final int arrayId){
		if(resources == null){
			failNotInitialized("L.getTypedArray()");
		}
		return resources.obtainTypedArray(arrayId);
	}
	public static String
	getCapitalizedString(
		final int	strId,
		final String  strSingleParam,
		final boolean firstIsUpperCase
	){
		// Goes through getString, so id 0 or uninitialized non-strict Resources yields "" before
		// params are inserted.
		final String sRaw = getStringWithArgs(strId,strSingleParam);
		final String  sResult;

		// Only the first char is upper-cased and the rest is kept, so "order" becomes "Order". An
		// empty result is returned as is.
		if(firstIsUpperCase && StringUtils.isNotEmpty(sRaw))
		{
			final char cFirstCapitalized =
				Character.toUpperCase(sRaw.charAt(0))
			;
			sResult =
				  cFirstCapitalized
				+ sRaw.substring(1)
			;
		}
		else
		{
			sResult = sRaw;
		}
		return sResult;
	}
	public static String
	getStringWithArgs(
		final int strId,
		final String... oneOrMoreInsertedStr
	){
		final String s = getString(strId);
		return HtmlUtils.insertParams(s, oneOrMoreInsertedStr);
	}
	/**
	 * The string with the placeholder (e.g. "${companyName}") replaced by the app's name, so
	 * white-labeled builds show their own name.
	 */
	public static String getWhiteLabeledString(final int strId, final String placeholder){
		final String s = getString(strId);
		return placeholder == null ? s : s.replace(placeholder, getString(zenralio.app.R.string.app_name));
	}
	/**
	 * The string with the given markup tags put in for its placeholders, in order, as
	 * getStringWithArgs does for plain values.
	 */
	public static String getTaggedString(final int strId, final String... tags){
		return getStringWithArgs(strId, tags);
	}
	public static void
	initialize(
		final Context mainActivity
	){
		// Logs on every call, although only the first call with a null field sets it.
		Log.d(APP_LOG_TAG, "L.initInstance()");
		if(resources == null){
			resources = mainActivity.getResources();
		}
	}
	public static boolean isInitialized(){
		return      resources      != null;
	}
	public static void
	failNotInitialized(String myFailMsg){
		String sMsg     =
			  myFailMsg
			+ ": not initialized"
		;
		IllegalStateException rootCause =
			new IllegalStateException("Resources are not initilized.")
		;
		Log.e(
			APP_LOG_TAG,
			sMsg,
			rootCause
		);
		throw rootCause;
	}
}
