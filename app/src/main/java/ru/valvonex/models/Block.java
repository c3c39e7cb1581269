/*
 * Describes one content block as a data object whose public fields are filled from JSON through
 * the @Value annotations, each naming a key from the private constants. Identity rests on id
 * alone, and request_params holds extra string parameters for loading the block's items. The
 * static getDebug* factories build blocks by hand with fixed ids from 1 to 10 and a set BlockType,
 * some with one subscription control and some with request parameters.
 */
package ru.valvonex.models;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ru.valvonex.processor.Value;

public final class Block extends BaseValue<Block> {
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String LIMIT = "limit";
    private static final String ENABLE_ITEMS = "enable_items";
    private static final String CONTROLS = "controls";
    private static final String REQUEST_PARAMS = "request_params";

    /**
     * Initial value of enable_items, kept unless something assigns the field; the debug factories
     * that set it use 1 instead.
     */
    public static final int ENABLE_ALL_ITEMS = -1;

    @Value(jsonKey = ID)
    public int id;
    /**
     * fieldIsEnum marks this field for enum handling; BlockType supplies a token per constant and
     * PROMO as its default.
     */
    @Value(fieldIsEnum = true, jsonKey = TYPE)
    public BlockType type;
    @Value(jsonKey = LIMIT)
    public int limit;
    @Value(jsonKey = TITLE)
    public String title;
    @Value(jsonKey = DESCRIPTION)
    public String description;
    @Value(jsonKey = CONTROLS)
    public Control[] controls;
    @Value(jsonKey = ENABLE_ITEMS)
    public int enable_items = ENABLE_ALL_ITEMS;
    @Value(jsonKey = REQUEST_PARAMS)
    public BlockRequestParams request_params;

    /**
     * Only id is compared, so blocks that differ in type or parameters but share an id are equal;
     * two getDebugCollection results built with 3 and 8 both have id 6 and match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Block && ((Block) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Without request_params this hands back a new empty HashMap that is not stored, so entries
     * put into it are lost; otherwise it returns the live Params map, and changes to it alter this
     * block.
     */
    public @Nullable Map<String, String> getRequestParamsMap() {
        if (request_params == null) {
            return new HashMap<>();
        }
        return request_params.Params;
    }

    /**
     * Only id 1 and PROMO are set, so title, controls and request_params stay null and
     * enable_items stays ENABLE_ALL_ITEMS.
     */
    public static Block getDebugPromo() {
        Block promo_block = new Block();
        promo_block.id = 1;
        promo_block.type = BlockType.PROMO;
        return promo_block;
    }

    /**
     * Limited to one item, with a single USER_SUBSCRIPTION control whose action_params ask for
     * purchase options; getDebugWatchLater and getDebugFilters repeat this shape with ids 3 and 4.
     */
    public static Block getDebugContinueWatch() {
        Block fake_block = new Block();
        fake_block.id = 2;
        fake_block.type = BlockType.UNFINISHED;
        fake_block.enable_items=1;
        fake_block.description = "Досматривай на любом устройстве с подпиской ivi";

        fake_block.controls = new Control[1];
        fake_block.controls[0] = new Control();
        fake_block.controls[0].caption = "Подключить подписку";
        fake_block.controls[0].action = Action.USER_SUBSCRIPTION;
        fake_block.controls[0].action_params = new ActionParams();
        fake_block.controls[0].action_params.purchase_options = true;
        fake_block.title = "Продолжить просмотр";
        return fake_block;
    }

    public static Block getDebugWatchLater() {
        Block fake_block = new Block();
        fake_block.id = 3;
        fake_block.type = BlockType.FAVOURITES;
        fake_block.enable_items = 1;
        fake_block.description = "Собирай свою коллекцию фильмов с подпиской ivi";

        fake_block.controls = new Control[1];
        fake_block.controls[0] = new Control();
        fake_block.controls[0].caption = "Подключить подписку";
        fake_block.controls[0].action = Action.USER_SUBSCRIPTION;
        fake_block.controls[0].action_params = new ActionParams();
        fake_block.controls[0].action_params.purchase_options = true;
        fake_block.title = "Смотреть позже";
        return fake_block;
    }

    public static Block getDebugFilters() {
        Block fake_block = new Block();
        fake_block.id = 4;
        fake_block.type = BlockType.FILTERS;
        fake_block.enable_items = 1;
        fake_block.description = "Сохраняй свои настройки фильтров с подпиской ivi";
        fake_block.controls = new Control[1];
        fake_block.controls[0] = new Control();
        fake_block.controls[0].caption = "Подключить подписку";
        fake_block.controls[0].action = Action.USER_SUBSCRIPTION;
        fake_block.controls[0].action_params = new ActionParams();
        fake_block.controls[0].action_params.purchase_options = true;
        fake_block.title = "Мои фильтры";
        return fake_block;
    }
    /**
     * setCategory fills only the typed field of BlockRequestParams, not its Params map, so
     * getRequestParamsMap on this block returns an empty map while getCategory returns the passed
     * value.
     */
    public static Block getPopularDebugFilters(int category) {
        Block popular_fake_block = new Block();
        popular_fake_block.id = 5;
        popular_fake_block.type = BlockType.FILTERS_POPULAR;
        popular_fake_block.enable_items = 1;
        popular_fake_block.description = "Сохраняй свои настройки фильтров с подпиской ivi";
        popular_fake_block.request_params = new BlockRequestParams();
        popular_fake_block.request_params.setCategory(category);
        popular_fake_block.controls = new Control[1];
        popular_fake_block.controls[0] = new Control();
        popular_fake_block.controls[0].caption = "Подключить подписку";
        popular_fake_block.controls[0].action = Action.USER_SUBSCRIPTION;
        popular_fake_block.controls[0].action_params = new ActionParams();
        popular_fake_block.controls[0].action_params.purchase_options = true;
        popular_fake_block.title = "Популярные фильтры";
        return popular_fake_block;
    }

    /**
     * The argument goes to request_params while the block always gets id 6; getDebugCollection(42)
     * yields block id 6 whose parameters report getId() as 42.
     */
    public static Block getDebugCollection(int id){
        Block block = new Block();
        block.id = 6;
        block.request_params = new BlockRequestParams();
        block.request_params.setId(id);
        block.type = BlockType.COLLECTION;
        block.title = "Коллекция";
        return block;
    }

    /**
     * site_section is written straight into Params as a string, so getDebugMiniPromo(3) gives the
     * entry site_section=3 that getRequestParamsMap returns.
     */
    public static Block getDebugMiniPromo(int site_section){
        Block block = new Block();
        block.id = 7;
        block.request_params = new BlockRequestParams();
        block.request_params.Params.put("site_section", String.valueOf(site_section));
        block.type = BlockType.MINI_PROMO;
        block.title = "Мини-промо";
        return block;
    }

    /**
     * The category is kept only in the typed field, while sort=pop lands in the Params map.
     */
    public static Block getDebugPersons(int category){
        Block block = new Block();
        block.id = 8;
        block.request_params = new BlockRequestParams();
        block.request_params.setCategory(category);
        block.request_params.Params.put("sort", "pop");
        block.type = BlockType.PERSONS;
        block.title = "Персоны";
        return block;
    }

    public static Block getDebugGenres(int category){
        Block block = new Block();
        block.id = 9;
        block.request_params = new BlockRequestParams();
        block.request_params.setCategory(category);
        block.type = BlockType.GENRES;
        block.title = "Жанры";
        return block;
    }

    /**
     * The category goes into Params under cont_category, which getCategory does not read, as it
     * looks up the category key; purchasable is stored as the string 1.
     */
    public static Block getDebugBundle(int category){
        Block block = new Block();
        block.id = 10;
        block.request_params = new BlockRequestParams();
        block.request_params.Params.put("cont_category", String.valueOf(category));
        block.request_params.Params.put("purchasable", String.valueOf(1));

        block.type = BlockType.BUNDLE;
        block.title = "Бандл";
        return  block;
    }
}
