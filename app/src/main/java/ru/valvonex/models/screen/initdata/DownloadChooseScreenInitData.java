/*
 * Popup data for choosing download quality and language. create asserts that its array arguments
 * and freeText are not null, then wraps each row of the nested arrays in a StringArray or
 * BooleanArray. copy clones the whole object through Copier. createEmpty delegates to create with
 * placeholder rows. getTotalEnabledQualitiesCount sums over the enabled rows.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.mapping.Copier;
import ru.valvonex.models.BooleanArray;
import ru.valvonex.models.StringArray;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public class DownloadChooseScreenInitData extends PopupScreenInitData {

	@Value
	public StringArray[] qualities;
	@Value
	public StringArray[] sizes;
	@Value
	public BooleanArray[] enabled;
	@Value
	public String[] langs;
	@Value
	public int selectedQuality;
	@Value
	public int selectedLang;
	@Value
	public boolean isReady;
	@Value
	public String freeText;

	public static DownloadChooseScreenInitData create(final boolean isReady,
													  final String[][] qualities,
													  final String[][] sizes,
													  final boolean[][] enabled,
													  final String[] langs,
													  final int selectedQuality,
													  final int selectedLang,
													  final String freeText) {
		Assert.assertNotNull(qualities);
		Assert.assertNotNull(sizes);
		Assert.assertNotNull(enabled);
		Assert.assertNotNull(langs);
		Assert.assertNotNull(freeText);

		DownloadChooseScreenInitData result = new DownloadChooseScreenInitData();
		result.isReady = isReady;
		result.qualities = ArrayUtils.of(StringArray.class, qualities.length, i -> new StringArray(qualities[i]));
		result.sizes = ArrayUtils.of(StringArray.class, sizes.length, i -> new StringArray(sizes[i]));
		// The row count comes from sizes, not from enabled, so enabled needs at least as many rows
		// as sizes, and any extra enabled rows are dropped.
		result.enabled = ArrayUtils.of(BooleanArray.class, sizes.length, i -> new BooleanArray(enabled[i]));

		result.langs = langs;
		result.selectedQuality = selectedQuality;
		result.selectedLang = selectedLang;
		result.freeText = freeText;

		return result;
	}

	public static DownloadChooseScreenInitData copy(final DownloadChooseScreenInitData dataToCopyFrom){
		return Copier.cloneObject(dataToCopyFrom, DownloadChooseScreenInitData.class);
	}

	/**
	 * Passes one size row holding an empty string, one row with a single true flag, index 0 for
	 * both quality and language, and isReady false; emptyQualities and langs are passed through as
	 * given.
	 */
	public static DownloadChooseScreenInitData createEmpty(final String[][] emptyQualities,
																				  final String[] langs) {
		return DownloadChooseScreenInitData.create(false,
				emptyQualities,
				new String[][]{{""}},
				new boolean[][]{{true}},
				langs,
				0, 0, "");
	}

	public int getTotalEnabledQualitiesCount() {
		// Adds up ArrayUtils.sumBoolean over each enabled row, called with true, so the total
		// depends on how that helper scores a row.
		return ArrayUtils.sum(enabled, value -> ArrayUtils.sumBoolean(value.value, true));
	}
}
