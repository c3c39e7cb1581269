/*
 * Per-season variant of the download chooser: it keeps a list of SeasonData holding raw nested
 * arrays. create sets only isReady, seasonData and freeText, so the inherited quality fields stay
 * null. configureQualitiesForSeason wraps one season's arrays and writes them, with its
 * selections, into a target object. The applicability checks read a season's rows through the
 * inherited selectedLang.
 */
package ru.valvonex.models.screen.initdata;

import java.util.List;

import ru.valvonex.models.BooleanArray;
import ru.valvonex.models.StringArray;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

public class DownloadChooseSerialScreenInitData extends DownloadChooseScreenInitData {

	public List<SeasonData> seasonData;

	public static DownloadChooseSerialScreenInitData create(final boolean isReady,
	                                                        final List<SeasonData> seasonData,
	                                                        final String freeText) {
		Assert.assertNotNull(seasonData);
		Assert.assertNotNull(freeText);

		DownloadChooseSerialScreenInitData result = new DownloadChooseSerialScreenInitData();
		result.isReady = isReady;

		result.seasonData = seasonData;
		result.freeText = freeText;

		return result;
	}

	/**
	 * season is a list index; a value outside the list makes List.get throw
	 * IndexOutOfBoundsException.
	 */
	public SeasonData getSeasonData(int season) {
		return seasonData.get(season);
	}

	/**
	 * Reads this object's seasonData but writes into result; passing this loads the season into
	 * the object itself. As in the parent, the enabled row count comes from sizes.
	 */
	public void configureQualitiesForSeason(DownloadChooseSerialScreenInitData result, int season) {
		result.qualities = ArrayUtils.of(StringArray.class, seasonData.get(season).qualities.length, i -> new StringArray(seasonData.get(season).qualities[i]));
		result.sizes = ArrayUtils.of(StringArray.class, seasonData.get(season).sizes.length, i -> new StringArray(seasonData.get(season).sizes[i]));
		result.enabled = ArrayUtils.of(BooleanArray.class, seasonData.get(season).sizes.length, i -> new BooleanArray(seasonData.get(season).enabled[i]));
		result.langs = seasonData.get(season).langs;
		result.selectedQuality = seasonData.get(season).selectedQuality;
		result.selectedLang = seasonData.get(season).selectedLang;
	}

	/**
	 * Indexes the season's qualities with this object's selectedLang, not the season's own. For
	 * example, a row of 3 accepts quality 0 to 2. A negative season passes the size check and then
	 * throws from get.
	 */
	public boolean isChosenQualityApplicable(int season, int quality){
		return (season < seasonData.size()) && (getSeasonData(season).qualities[selectedLang].length > quality);
	}

	public boolean isPlankShouldBeShownForSeason(int season) {
		// True only when the season exists and its size row for selectedLang has two or more
		// entries; the single-entry row made by createEmptySeasonData gives false.
		return (season < seasonData.size()) && getSeasonData(season).sizes[selectedLang].length > 1;
	}

	@Override
	public int getTotalEnabledQualitiesCount() {
		int sum = 0;
		for (SeasonData season : seasonData) {
			sum += ArrayUtils.sum(season.qualities, p -> p.length);
		}
		return sum;
	}

	public static class SeasonData {
		/**
		 * The arrays are final references stored as passed, while selectedQuality and selectedLang
		 * can change.
		 */
		public final String[][] qualities;
		public final String[][] sizes;
		public final boolean[][] enabled;
		public final String[] langs;
		public int selectedQuality;
		public int selectedLang;

		public static SeasonData createEmptySeasonData(final String[][] emptyQualities,
													   final String[] langs) {
			return new SeasonData(emptyQualities, new String[][]{{""}}, new boolean[][]{{true}}, langs, 0, 0);
		}

		public SeasonData(final String[][] qualities,
		                  final String[][] sizes,
		                  final boolean[][] enabled,
		                  final String[] langs,
		                  final int selectedQuality,
		                  final int selectedLang) {
			this.qualities = qualities;
			this.sizes = sizes;
			this.enabled = enabled;
			this.langs = langs;
			this.selectedQuality = selectedQuality;
			this.selectedLang = selectedLang;
		}

		// Picks the highest enabled quality not above the requested one
		public void setQualityForSeason(int selectedQuality) {
			// Walks down from the requested index through the selectedLang row. If no entry is
			// enabled, selectedQuality stays as it was, and an index past the row's end throws.
			// Example: row {true,false,true} with a request of 1 finds index 1 false, then selects
			// 0.
			for (int i = selectedQuality; i >=0; i--) {
				if (enabled[selectedLang][i]) {
					this.selectedQuality = i;
					return;
				}
			}
		}
	}
}
