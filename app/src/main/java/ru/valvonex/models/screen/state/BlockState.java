/*
 * Describes one content block: its id, type, title, motivation texts and nested item states,
 * starting as an empty, not-loading block with no type. equals adds a check of items to the
 * inherited comparison, and isShowAboutInformer picks the block types that show an informer.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.models.BlockType;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public final class BlockState extends SectionItemScreenState {

    @Value
    public int blockId = 0;
    @Value(fieldIsEnum = true)
    public BlockType type = null;
    @Value
    public boolean isLoading = false;
    @Value
    public boolean isEmpty = true;
    @Value
    public String title = null;
    @Value
    public boolean isShowMotivation = false;
    @Value
    public int enableItems = -1;
    @Value
    public boolean enableBlockScroll = false;
    @Value
    public String motivationDescription = null;
    @Value
    public String motivationButtonText = null;
    @Value(isBaseField = true)
    public SectionItemScreenState[] items = null;

    @Override
    public boolean equals(Object other) {
        // The cast is reached only when super.equals has already returned true.
        return super.equals(other) && ArrayUtils.isEqualByCompare(items, ((BlockState)other).items);
    }

    /**
     * A null type gives false.
     */
    public boolean isShowAboutInformer() {
        return type == BlockType.FILTERS_POPULAR
            || type == BlockType.FILTERS
            || type == BlockType.FAVOURITES
            || type == BlockType.UNFINISHED;
    }
}
