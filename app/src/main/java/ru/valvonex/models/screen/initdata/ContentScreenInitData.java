/*
 * Start data for a content screen: the content plus seasons, an episode, two flags and additional
 * materials. create sets only the content, so the arrays and the episode stay null and both flags
 * stay false until assigned.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.models.content.AdditionalDataInfo;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Season;
import ru.valvonex.models.content.Video;
import ru.valvonex.processor.Value;

public class ContentScreenInitData extends ScreenInitData {

	@Value(isBaseField = true)
	public IContent content;
	@Value
	public Season[] seasons;
	@Value
	public Video episode;
	@Value
	public boolean isInFavourite;
	@Value
	public boolean isSubscribedOnNewSeries;
	@Value
	public AdditionalDataInfo[] additionalMaterials;

	public static ContentScreenInitData create(final IContent contentData) {
		ContentScreenInitData result = new ContentScreenInitData();
		result.content = contentData;
		return result;
	}
}
