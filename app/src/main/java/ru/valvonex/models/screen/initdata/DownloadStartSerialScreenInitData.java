/*
 * Popup start data for a serial: the content, its seasons and the index of the selected season.
 * create asserts only that content is not null, so contents may be null, and selectedSeason is not
 * checked against it.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Season;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.Assert;

public class DownloadStartSerialScreenInitData extends PopupScreenInitData {

	@Value(isBaseField = true)
	public IContent content;
	@Value
	public Season[] contents;
	@Value
	public int selectedSeason;

	public static DownloadStartSerialScreenInitData create(final IContent content,
														   final Season[] contents,
														   final int selectedSeason){
		Assert.assertNotNull(content);

		DownloadStartSerialScreenInitData result = new DownloadStartSerialScreenInitData();
		result.content = content;
		result.contents = contents;
		result.selectedSeason = selectedSeason;

		return result;
	}
}
