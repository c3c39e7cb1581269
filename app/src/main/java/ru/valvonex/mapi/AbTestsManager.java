/*
 * Keeps the A/B test groups the backend assigned to this user and answers yes/no feature questions
 * from them. applyTests takes the user's bucket and the raw test list and saves the bucket to
 * preferences. It then resolves each test code and group code pair to a TestGroup constant,
 * appends it to a list, and releases a one-shot latch that awaitInitialized waits on. Feature
 * checks such as isShowBundle go through isAbTestContains, where a non-empty developer override
 * set replaces the server list entirely. One singleton instance holds this state for the whole
 * process.
 */
package ru.valvonex.mapi;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import ru.valvonex.models.AbTest;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.utils.ArrayUtils;

public class AbTestsManager implements Serializable {

    /**
     * Preferences key the bucket is persisted under, so getUserAbBucket can answer from storage
     * before applyTests has run in this process.
     */
    private static final String KEY_USER_AB_BUCKET = "user_ab_bucket";

    /**
     * Server test codes; each TestGroup constant below pairs one of these with a group code.
     */
    private static final String BLOCKBUSTER_AB_TEST = "ab_blockbuster";
    private static final String NEW_SHIELD_AB_TEST = "ab_price_badge";
    private static final String RELEVANCE_SORT_AB_TEST = "ab_relevance_sort";
    private static final String SHOWS_ENDSCREEN_RATE_AB_TEST = "tv_shows_endscreen_rate_android";
    private static final String NEW_PREORDER_PAGE_AB_TEST = "ab_preorder_page_android";
    private static final String SHOW_MOTIVATION_TO_SUBSCRIPTION_AB_TEST = "ab_android_svod_point";
    private static final String MOTIVATION_REGISTRATION = "motivation_registration_7days";
    private static final String SUBSCRIBE_NEW_EPISODES_AB_TEST = "android_notifications_subscribtion";
    private static final String AB_ANDROID_PICINPIC = "ab_android_picinpic";
    private static final String ADD_CONTACTS = "add_conacts";
    private static final String AB_ANDROID_SEARCH = "ab_android_search";
    private static final String LANDING_AB_TEST_WEB_TABLE = "landing_ab_test_web_table";
    private static final String ANDROID_TV_INTRODUCTORY_FRAGMENT = "AndroidTV_introductory_fragment";
    private static final String AB_BUNDLE = "ab_bundle";
    private static final String AB_COLLECTION_TRAILER_PROTOTYPE = "ab_collection_trailer_prototype";
    private static final String AB_EXTRA_MATERIALS = "ab_extra_materials";
    private static final String AB_MTS_ONBOARDING = "onboard_mts";
    private static final String AB_MTS_AUTH = "mts_aux";
    private static final String AB_MTS_TARIF_AUTH = "mts_tarif_aux";
    private static final String AVOD_BUTTONS = "ab_avod_buttons";
    private static final String AB_SELECTED_MATERIALS = "ab_selected_materials";
    private static final String SHOW_ONBOARDING_AB_TEST = "content_onboarding_android";
    private static final String DOWNLOAD_GUIDE_AB_TEST = "guide_download";
    private static final String TRAILERS_IN_PROMO = "trailers_in_promo_android_tv";
    private static final String SVOD_UNSUBSCRIBE_CONTENT_AB_TEST = "svod_ab_test_web_unsubscribe_content";
    private static final String AB_CC_WITHOUT_LANDING = "svod_ab_test_kk_without_landing";

    /**
     * Group codes are matched against the server's group_code in TestGroup.from; being digits, the
     * case-insensitive comparison there acts as an exact match.
     */
    private static final String GROUP_CODE_1 = "1";
    private static final String GROUP_CODE_2 = "2";
    private static final String GROUP_CODE_3 = "3";
    private static final String GROUP_CODE_4 = "4";
    private static final String GROUP_CODE_5 = "5";
    private static final String GROUP_CODE_6 = "6";

    /**
     * Groups resolved from server data, in arrival order. indexOf on this list drives
     * getMotivationToRegistrationGiftDays. applyTests appends to it without clearing, so a second
     * call adds to what the first left.
     */
    private final List<TestGroup> mAppliedTests = new ArrayList<>();
    /**
     * Developer override; whenever it is non-empty it is the only source isAbTestContains
     * consults. EnumSet holds each constant at most once.
     */
    private final Set<TestGroup> mAppliedTestsDeveloper = EnumSet.noneOf(TestGroup.class);

    /**
     * Count of one: the first applyTests call with a non-null bucket releases every waiter, and
     * later count-downs change nothing.
     */
    private final CountDownLatch mInitializedLatch = new CountDownLatch(1);

    /**
     * Null means not yet read from preferences; getUserAbBucket fills it lazily and
     * saveUserAbBucket overwrites it.
     */
    private volatile String mUserAbBucket = null;
    private volatile String mUserAbBucketDeveloper = null;

    /**
     * Raw array from the last applyTests call with a non-null bucket, null before that;
     * isInitialized tests it.
     */
    private volatile AbTest[] mAllAbTests = null;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        public static final AbTestsManager INSTANCE = new AbTestsManager();
    }

    public static AbTestsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reads the stored bucket once, with an empty string as the default when nothing was saved,
     * and caches it. A non-empty developer bucket takes precedence; a null or empty one falls back
     * to the stored value.
     */
    public String getUserAbBucket() {
        if (mUserAbBucket == null) {
            mUserAbBucket = PreferencesManager.getInst().get(KEY_USER_AB_BUCKET, "");
        }
        return TextUtils.isEmpty(mUserAbBucketDeveloper) ? mUserAbBucket : mUserAbBucketDeveloper;
    }

    /**
     * A null bucket makes the whole call a no-op: nothing is saved and the latch stays closed.
     * Null entries and entries with an empty test_code are skipped. The listener still hears about
     * tests whose codes match no TestGroup.
     */
    public void applyTests(String bucket, AbTest[] tests, AbTestLoadedListener abTestLoadedListener) {
        if (bucket != null) {
            // Stored even when tests is null or empty, replacing any earlier array.
            mAllAbTests = tests;
            saveUserAbBucket(bucket);
            if (!ArrayUtils.isEmpty(tests)) {
                for (AbTest test : tests) {
                    if (test == null || TextUtils.isEmpty(test.test_code)) continue;
                    addAbTest(test.test_code, test.group_code, test.value);
                    if (abTestLoadedListener != null) abTestLoadedListener.onLoaded(test);
                }
            }
            // Counted down only after the loop, so a thread leaving awaitInitialized finds the
            // list filled. A null tests array still releases the latch while isInitialized stays
            // false.
            mInitializedLatch.countDown();
        }
    }

    /**
     * Persists first, then updates the cached field, so later getUserAbBucket calls skip the
     * preferences read.
     */
    private void saveUserAbBucket(String userAbBucket) {
        PreferencesManager.getInst().put(KEY_USER_AB_BUCKET, userAbBucket);
        mUserAbBucket = userAbBucket;
    }

    /**
     * Pairs with no matching constant are dropped; a pair seen again adds the same constant a
     * second time.
     */
    private void addAbTest(String testCode, String groupCode, String value) {
        TestGroup testGroup = TestGroup.from(testCode, groupCode, value);
        if (testGroup != null) mAppliedTests.add(testGroup);
    }

    /**
     * Null gives false. Example: with the developer set holding only AB_BUNDLE_1, a check for
     * AB_PRICE_BADGE_2_TEST returns false even if the server list contains it.
     */
    private boolean isAbTestContains(final TestGroup testGroup) {
        if (testGroup != null) {
            if (!mAppliedTestsDeveloper.isEmpty()) return mAppliedTestsDeveloper.contains(testGroup);
            return mAppliedTests.contains(testGroup);
        }
        return false;
    }

    /**
     * True unless the user sits only in the control group: no onboarding group gives true, group 1
     * gives false, group 2 gives true.
     */
    public boolean isShowOnboarding() {
        return isAbTestContains(TestGroup.CONTENT_ONBOARDING_ANDROID_2_TEST) || !isAbTestContains(TestGroup.CONTENT_ONBOARDING_ANDROID_1_CONTROL);
    }

    /**
     * Trace: control group 1 gives true; group 2 or 3 without the control gives false; no badge
     * group at all gives true because isShowShields is false.
     */
    public boolean isNotShowShields() {
        return isAbTestContains(TestGroup.AB_PRICE_BADGE_1_CONTROL) || !isShowShields();
    }

    private boolean isShowShields() {
        return isShowShieldsWithFree() || isAbTestContains(TestGroup.AB_PRICE_BADGE_3_WITHOUT_FREE);
    }

    /**
     * Only group 2 of the contacts test enables binding; any other group, or none, gives false.
     */
    public boolean isAllowBindContacts() {
        return isAbTestContains(TestGroup.ADD_CONTACTS);
    }

    public boolean isShowShieldsWithFree() {
        return isAbTestContains(TestGroup.AB_PRICE_BADGE_2_TEST);
    }

    public boolean isShowBundle() {
        return isAbTestContains(TestGroup.AB_BUNDLE_1);
    }

    /**
     * Clears the override set before filling it, so an empty iterable brings the server groups
     * back into use. Names must equal TestGroup constant names exactly: valueOf throws
     * IllegalArgumentException otherwise, leaving the set partly filled. ALL_EMPTY_AB_TESTS alone
     * makes the set non-empty while matching no feature check, so checks for specific groups find
     * nothing.
     */
    public void setDeveloperOptionsTests(final String userBucket, final Iterable<String> abTests) {
        mUserAbBucketDeveloper = userBucket;

        mAppliedTestsDeveloper.clear();

        for (String test : abTests) {
            mAppliedTestsDeveloper.add(TestGroup.valueOf(test));
        }
    }

    /**
     * Group 4 combines both variants, so it counts here and in isChangeCategoryLayout.
     */
    public boolean isAddRelevanceSort() {
        return isAbTestContains(TestGroup.AB_RELEVANCE_SORT_2_ADD_SORT)
                || isAbTestContains(TestGroup.AB_RELEVANCE_SORT_4_ADD_SORT_AND_CHANGE_LAYOUT);
    }

    public boolean isChangeCategoryLayout() {
        return isAbTestContains(TestGroup.AB_RELEVANCE_SORT_3_CHANGE_LAYOUT)
                || isAbTestContains(TestGroup.AB_RELEVANCE_SORT_4_ADD_SORT_AND_CHANGE_LAYOUT);
    }

    public boolean isShowSeriesEndscreen() {
        return isAbTestContains(TestGroup.TV_SHOWS_ENDSCREEN_RATE_ANDROID_2);
    }

    public boolean isShowNewPreorderPage() {
        return isAbTestContains(TestGroup.AB_PREORDER_PAGE_ANDROID_1);
    }

    public boolean isShowMotivationToSubscriptionCloseByX() {
        return isAbTestContains(TestGroup.AB_ANDROID_SVOD_POINT_2_CLOSE_BY_X);
    }

    public boolean isShowMotivationToSubscriptionCloseAlways() {
        return isAbTestContains(TestGroup.AB_ANDROID_SVOD_POINT_3_CLOSE_ALWAYS);
    }

    public boolean isShowMotivationToRegistrationControl() {
        return isAbTestContains(TestGroup.MOTIVATION_TO_REGISTRATION_CONTROL);
    }

    public boolean isShowMotivationToRegistrationWithGift() {
        return isAbTestContains(TestGroup.MOTIVATION_TO_REGISTRATION_WITH_GIFT);
    }

    public boolean isShowMotivationToRegistrationWithGiftAndTrial() {
        return isAbTestContains(TestGroup.MOTIVATION_TO_REGISTRATION_WITH_GIFT_AND_TRIAL);
    }

    /**
     * Reads the server list directly and ignores the developer set. indexOf gives -1 for an absent
     * group, so Math.max picks whichever of groups 2 and 3 is present. For example, gift at index
     * 2 and trial absent gives max(2, -1) = 2. With both absent it returns an empty string. The
     * value is the constant's mValue from the last TestGroup.from match, null if the server sent
     * null.
     */
    public String getMotivationToRegistrationGiftDays() {
        String motivationRegistration = "";
        int index = mAppliedTests.indexOf(TestGroup.MOTIVATION_TO_REGISTRATION_WITH_GIFT);
        int index1 = mAppliedTests.indexOf(TestGroup.MOTIVATION_TO_REGISTRATION_WITH_GIFT_AND_TRIAL);
        index = Math.max(index, index1);
        if (index >= 0) motivationRegistration = mAppliedTests.get(index).mValue;
        return motivationRegistration;
    }

    public boolean isShowOldLanding() {
        return isAbTestContains(TestGroup.LANDING_WEB_TABLE_GROUP_1);
    }

    public boolean isShowTableLanding1() {
        return isAbTestContains(TestGroup.LANDING_WEB_TABLE_GROUP_2);
    }

    public boolean isShowTableLanding2() {
        return isAbTestContains(TestGroup.LANDING_WEB_TABLE_GROUP_3);
    }

    public boolean isShowTrailerPrototype() {
        return isAbTestContains(TestGroup.AB_COLLECTION_TRAILER_PROTOTYPE_GROUP2);
    }

    /**
     * True for group 2 or group 3 of the subscription-point test.
     */
    public boolean isShowMotivationToSubscription() {
        return isShowMotivationToSubscriptionCloseByX() || isShowMotivationToSubscriptionCloseAlways();
    }

    /**
     * Hidden for groups 2, 3 and 4 of the blockbuster test; group 1, 5 or 6, or no group, keeps
     * the item.
     */
    public boolean isShowBlockbusterMenuItem() {
        return !isAbTestContains(TestGroup.AB_BLOCKBUSTER_2)
                && !isAbTestContains(TestGroup.AB_BLOCKBUSTER_3)
                && !isAbTestContains(TestGroup.AB_BLOCKBUSTER_4);
    }

    public boolean isShowMiniPromoAtFilmPage() {
        return isAbTestContains(TestGroup.AB_BLOCKBUSTER_3);
    }

    public boolean isShowMiniPromoAtMainPage() {
        return isAbTestContains(TestGroup.AB_BLOCKBUSTER_4);
    }

    public boolean isShowHighBudgedFilmsInsteadBlockbusters() {
        return isAbTestContains(TestGroup.AB_BLOCKBUSTER_5);
    }

    public boolean isRenameBlockbusterIntoNewFilms() {
        return isAbTestContains(TestGroup.AB_BLOCKBUSTER_6);
    }

    /**
     * Checks the same group 6 as isRenameBlockbusterIntoNewFilms, so the two always answer alike.
     */
    public boolean isShowNewFilmsInsteadBlockBusterPage() {
        return isAbTestContains(TestGroup.AB_BLOCKBUSTER_6);
    }

    public boolean isShowSubscibeNewEpisodes() {
        return isAbTestContains(TestGroup.SUBSCRIBE_NEW_EPISODES);
    }

    public boolean isEnablePictureInPicture() {
        return isAbTestContains(TestGroup.AB_ANDROID_PICINPIC_GROUP_2);
    }

    /**
     * Group 3 turns on the new search and also the context button checked below.
     */
    public boolean isShowNewSearchUI() {
        return isAbTestContains(TestGroup.AB_ANDROID_SEARCH_GROUP2)
                || isAbTestContains(TestGroup.AB_ANDROID_SEARCH_GROUP3);
    }

    public boolean isShowContextButtonInNewSearchUI() {
        return isAbTestContains(TestGroup.AB_ANDROID_SEARCH_GROUP3);
    }

    public boolean isUnsubscribeControlGroup() {
        return isAbTestContains(TestGroup.AB_SVOD_UNSUBSCRIBE_CONTENT_CONTROL);
    }

    public boolean isUnsubscribeGroup1() {
        return isAbTestContains(TestGroup.AB_SVOD_UNSUBSCRIBE_CONTENT_GROUP1);
    }

    public boolean isUnsubscribeGroup2() {
        return isAbTestContains(TestGroup.AB_SVOD_UNSUBSCRIBE_CONTENT_GROUP2);
    }

    public boolean isUnsubscribeGroup3() {
        return isAbTestContains(TestGroup.AB_SVOD_UNSUBSCRIBE_CONTENT_GROUP3);
    }

    public boolean isIntroductionGroup1() {
        return isAbTestContains(TestGroup.ANDROID_TV_INTRODUCTORY_FRAGMENT_GROUP1);
    }

    public boolean isIntroductionGroup2() {
        return isAbTestContains(TestGroup.ANDROID_TV_INTRODUCTORY_FRAGMENT_GROUP2);
    }

    public boolean isIntroductionGroup3() {
        return isAbTestContains(TestGroup.ANDROID_TV_INTRODUCTORY_FRAGMENT_GROUP3);
    }

    public boolean isExtraMaterialsGroup1() {
        return isAbTestContains(TestGroup.AB_EXTRA_MATERIALS_GROUP_1);
    }

    public boolean isExtraMaterialsGroup2() {
        return isAbTestContains(TestGroup.AB_EXTRA_MATERIALS_GROUP_2);
    }

    public boolean isExtraMaterialsGroup3() {
        return isAbTestContains(TestGroup.AB_EXTRA_MATERIALS_GROUP_3);
    }

    public boolean isMtsOnboardingGroup1() {
        return isAbTestContains(TestGroup.AB_MTS_ONBOARDING_GROUP1);
    }

    public boolean isMtsOnboardingGroup2() {
        return isAbTestContains(TestGroup.AB_MTS_ONBOARDING_GROUP2);
    }

    public boolean isInMtsTarifOptionControlGroup() {
        return isAbTestContains(TestGroup.AB_MTS_TARIF_OPTION_AUTH_CONTROL);
    }

    public boolean isShowSoftMtsTarifOptionAuth() {
        return isAbTestContains(TestGroup.AB_MTS_TARIF_OPTION_AUTH_SOFT);
    }

    public boolean isShowMiddleMtsTarifOptionAuth() {
        return isAbTestContains(TestGroup.AB_MTS_TARIF_OPTION_AUTH_MIDDLE);
    }

    public boolean isShowHardMtsTarifOptionAuth() {
        return isAbTestContains(TestGroup.AB_MTS_TARIF_OPTION_AUTH_HARD);
    }

    /**
     * True for any of the four groups of the mts_aux test, the control group included.
     */
    public boolean isInMtsTarifOptionAuthGroup() {
        return isInMtsTarifOptionControlGroup()
                || isShowSoftMtsTarifOptionAuth()
                || isShowMiddleMtsTarifOptionAuth()
                || isShowHardMtsTarifOptionAuth();
    }

    public boolean isInMtsTarifisheControlGroup() {
        return isAbTestContains(TestGroup.AB_MTS_TARIFISHE_AUTH_CONTROL);
    }

    public boolean isShowSoftMtsTarifisheAuth() {
        return isAbTestContains(TestGroup.AB_MTS_TARIFISHE_AUTH_SOFT);
    }

    public boolean isShowMiddleMtsTarifisheAuth() {
        return isAbTestContains(TestGroup.AB_MTS_TARIFISHE_AUTH_MIDDLE);
    }

    public boolean isShowHardMtsTarifisheAuth() {
        return isAbTestContains(TestGroup.AB_MTS_TARIFISHE_AUTH_HARD);
    }

    /**
     * True for any of the four groups of the mts_tarif_aux test, the control group included.
     */
    public boolean isInMtsTarifisheAuthGroup() {
        return isInMtsTarifisheControlGroup()
                || isShowSoftMtsTarifisheAuth()
                || isShowMiddleMtsTarifisheAuth()
                || isShowHardMtsTarifisheAuth();
    }

    public boolean isDownloadsGuideGroup1() {
        return isAbTestContains(TestGroup.AB_DOWNLOADS_GUIDE_GROUP_1);
    }

    public boolean isDownloadsGuideGroup2() {
        return isAbTestContains(TestGroup.AB_DOWNLOADS_GUIDE_GROUP_2);
    }

    public boolean isShowTrailersInPromo() {
        return isAbTestContains(TestGroup.TRAILERS_IN_PROMO_GROUP2);
    }

    public boolean isContentCardWithoutLandingGroup1() {
        return isAbTestContains(TestGroup.AB_CC_WITHOUT_LANDING_GROUP_1);
    }

    public boolean isContentCardWithoutLandingGroup2() {
        return isAbTestContains(TestGroup.AB_CC_WITHOUT_LANDING_GROUP_2);
    }

    public boolean isSelectedMaterialsGroup1() { return isAbTestContains(TestGroup.AB_SELECTED_MATERIALS_GROUP_1);}

    public boolean isAvodButtonsGroup1() {
        return isAbTestContains(TestGroup.AVOD_BUTTONS_GROUP_1);
    }
    public boolean isAvodButtonsGroup2() {
        return isAbTestContains(TestGroup.AVOD_BUTTONS_GROUP_2);
    }
    public boolean isAvodButtonsGroup3() {
        return isAbTestContains(TestGroup.AVOD_BUTTONS_GROUP_3);
    }
    public boolean isAvodButtonsGroup4() {
        return isAbTestContains(TestGroup.AVOD_BUTTONS_GROUP_4);
    }

    /**
     * Returns the array reference given to applyTests; no copy is made here.
     */
    public AbTest[] getAll() {
        return mAllAbTests;
    }

    /**
     * False until applyTests runs with both a non-null bucket and a non-null tests array, whereas
     * the latch ignores the array.
     */
    public boolean isInitialized() {
        return getAll() != null;
    }

    /**
     * Blocks until applyTests runs with a non-null bucket. An interrupt ends the wait early; the
     * exception is printed and the thread's interrupt flag is restored before returning.
     */
    public void awaitInitialized() {
        try {
            mInitializedLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Each constant pairs a server test code with a group code. TestGroup.from matches incoming
     * pairs against them and returns the first match in declaration order.
     */
    public enum TestGroup {
        // Используется, для возможности отключить все AB тесты
        ALL_EMPTY_AB_TESTS("", ""),

        CONTENT_ONBOARDING_ANDROID_1_CONTROL(SHOW_ONBOARDING_AB_TEST, GROUP_CODE_1),
        CONTENT_ONBOARDING_ANDROID_2_TEST(SHOW_ONBOARDING_AB_TEST, GROUP_CODE_2),

        AB_PRICE_BADGE_1_CONTROL(NEW_SHIELD_AB_TEST, GROUP_CODE_1),
        AB_PRICE_BADGE_2_TEST(NEW_SHIELD_AB_TEST, GROUP_CODE_2),
        AB_PRICE_BADGE_3_WITHOUT_FREE(NEW_SHIELD_AB_TEST, GROUP_CODE_3),

        AB_BUNDLE_1(AB_BUNDLE, GROUP_CODE_1),

        AB_RELEVANCE_SORT_1_CONTROL(RELEVANCE_SORT_AB_TEST, GROUP_CODE_1),
        AB_RELEVANCE_SORT_2_ADD_SORT(RELEVANCE_SORT_AB_TEST, GROUP_CODE_2),
        AB_RELEVANCE_SORT_3_CHANGE_LAYOUT(RELEVANCE_SORT_AB_TEST, GROUP_CODE_3),
        AB_RELEVANCE_SORT_4_ADD_SORT_AND_CHANGE_LAYOUT(RELEVANCE_SORT_AB_TEST, GROUP_CODE_4),

        TV_SHOWS_ENDSCREEN_RATE_ANDROID_2(SHOWS_ENDSCREEN_RATE_AB_TEST, GROUP_CODE_2),

        AB_ANDROID_SVOD_POINT_2_CLOSE_BY_X(SHOW_MOTIVATION_TO_SUBSCRIPTION_AB_TEST, GROUP_CODE_2),
        AB_ANDROID_SVOD_POINT_3_CLOSE_ALWAYS(SHOW_MOTIVATION_TO_SUBSCRIPTION_AB_TEST, GROUP_CODE_3),

        AB_PREORDER_PAGE_ANDROID_1(NEW_PREORDER_PAGE_AB_TEST, GROUP_CODE_1),

        AB_BLOCKBUSTER_1_CONTROL(BLOCKBUSTER_AB_TEST, GROUP_CODE_1),
        AB_BLOCKBUSTER_2(BLOCKBUSTER_AB_TEST, GROUP_CODE_2),
        AB_BLOCKBUSTER_3(BLOCKBUSTER_AB_TEST, GROUP_CODE_3),
        AB_BLOCKBUSTER_4(BLOCKBUSTER_AB_TEST, GROUP_CODE_4),
        AB_BLOCKBUSTER_5(BLOCKBUSTER_AB_TEST, GROUP_CODE_5),
        AB_BLOCKBUSTER_6(BLOCKBUSTER_AB_TEST, GROUP_CODE_6),

        MOTIVATION_TO_REGISTRATION_CONTROL(MOTIVATION_REGISTRATION, GROUP_CODE_1),
        MOTIVATION_TO_REGISTRATION_WITH_GIFT(MOTIVATION_REGISTRATION, GROUP_CODE_2),
        MOTIVATION_TO_REGISTRATION_WITH_GIFT_AND_TRIAL(MOTIVATION_REGISTRATION, GROUP_CODE_3),

        /**
         * Only group 2 is modeled here, as for the endscreen test above, so other groups of these
         * tests resolve to no constant and are dropped in addAbTest.
         */
        SUBSCRIBE_NEW_EPISODES(SUBSCRIBE_NEW_EPISODES_AB_TEST, GROUP_CODE_2),

        AB_ANDROID_PICINPIC_GROUP_1(AB_ANDROID_PICINPIC, GROUP_CODE_1),
        AB_ANDROID_PICINPIC_GROUP_2(AB_ANDROID_PICINPIC, GROUP_CODE_2),

        /**
         * Qualified with the outer class because inside the enum the simple name ADD_CONTACTS
         * would mean this constant itself.
         */
        ADD_CONTACTS(AbTestsManager.ADD_CONTACTS, GROUP_CODE_2),

        AB_ANDROID_SEARCH_GROUP1(AB_ANDROID_SEARCH, GROUP_CODE_1),
        AB_ANDROID_SEARCH_GROUP2(AB_ANDROID_SEARCH, GROUP_CODE_2),
        AB_ANDROID_SEARCH_GROUP3(AB_ANDROID_SEARCH, GROUP_CODE_3),

        LANDING_WEB_TABLE_GROUP_1(LANDING_AB_TEST_WEB_TABLE, GROUP_CODE_1),
        LANDING_WEB_TABLE_GROUP_2(LANDING_AB_TEST_WEB_TABLE, GROUP_CODE_2),
        LANDING_WEB_TABLE_GROUP_3(LANDING_AB_TEST_WEB_TABLE, GROUP_CODE_3),

        ANDROID_TV_INTRODUCTORY_FRAGMENT_GROUP1(ANDROID_TV_INTRODUCTORY_FRAGMENT, GROUP_CODE_1),
        ANDROID_TV_INTRODUCTORY_FRAGMENT_GROUP2(ANDROID_TV_INTRODUCTORY_FRAGMENT, GROUP_CODE_2),
        ANDROID_TV_INTRODUCTORY_FRAGMENT_GROUP3(ANDROID_TV_INTRODUCTORY_FRAGMENT, GROUP_CODE_3),

        AB_COLLECTION_TRAILER_PROTOTYPE_GROUP1(AB_COLLECTION_TRAILER_PROTOTYPE, GROUP_CODE_1),
        AB_COLLECTION_TRAILER_PROTOTYPE_GROUP2(AB_COLLECTION_TRAILER_PROTOTYPE, GROUP_CODE_2),

        AB_SVOD_UNSUBSCRIBE_CONTENT_CONTROL(SVOD_UNSUBSCRIBE_CONTENT_AB_TEST, GROUP_CODE_1),
        AB_SVOD_UNSUBSCRIBE_CONTENT_GROUP1(SVOD_UNSUBSCRIBE_CONTENT_AB_TEST, GROUP_CODE_2),
        AB_SVOD_UNSUBSCRIBE_CONTENT_GROUP2(SVOD_UNSUBSCRIBE_CONTENT_AB_TEST, GROUP_CODE_3),
        AB_SVOD_UNSUBSCRIBE_CONTENT_GROUP3(SVOD_UNSUBSCRIBE_CONTENT_AB_TEST, GROUP_CODE_4),

        AB_EXTRA_MATERIALS_GROUP_1(AB_EXTRA_MATERIALS, GROUP_CODE_1),
        AB_EXTRA_MATERIALS_GROUP_2(AB_EXTRA_MATERIALS, GROUP_CODE_2),
        AB_EXTRA_MATERIALS_GROUP_3(AB_EXTRA_MATERIALS, GROUP_CODE_3),

        AB_MTS_ONBOARDING_GROUP1(AB_MTS_ONBOARDING, GROUP_CODE_1),
        AB_MTS_ONBOARDING_GROUP2(AB_MTS_ONBOARDING, GROUP_CODE_2),

        /**
         * These auth groups map to the mts_aux test code, while the TARIFISHE groups below map to
         * mts_tarif_aux.
         */
        AB_MTS_TARIF_OPTION_AUTH_CONTROL(AB_MTS_AUTH, GROUP_CODE_1),
        AB_MTS_TARIF_OPTION_AUTH_SOFT(AB_MTS_AUTH, GROUP_CODE_2),
        AB_MTS_TARIF_OPTION_AUTH_MIDDLE(AB_MTS_AUTH, GROUP_CODE_3),
        AB_MTS_TARIF_OPTION_AUTH_HARD(AB_MTS_AUTH, GROUP_CODE_4),

        AB_MTS_TARIFISHE_AUTH_CONTROL(AB_MTS_TARIF_AUTH, GROUP_CODE_1),
        AB_MTS_TARIFISHE_AUTH_SOFT(AB_MTS_TARIF_AUTH, GROUP_CODE_2),
        AB_MTS_TARIFISHE_AUTH_MIDDLE(AB_MTS_TARIF_AUTH, GROUP_CODE_3),
        AB_MTS_TARIFISHE_AUTH_HARD(AB_MTS_TARIF_AUTH, GROUP_CODE_4),

        AB_DOWNLOADS_GUIDE_GROUP_1(DOWNLOAD_GUIDE_AB_TEST, GROUP_CODE_1),
        AB_DOWNLOADS_GUIDE_GROUP_2(DOWNLOAD_GUIDE_AB_TEST, GROUP_CODE_2),

        TRAILERS_IN_PROMO_GROUP1(TRAILERS_IN_PROMO, GROUP_CODE_1),
        TRAILERS_IN_PROMO_GROUP2(TRAILERS_IN_PROMO, GROUP_CODE_2),

        AB_CC_WITHOUT_LANDING_GROUP_1(AB_CC_WITHOUT_LANDING, GROUP_CODE_1),
        AB_CC_WITHOUT_LANDING_GROUP_2(AB_CC_WITHOUT_LANDING, GROUP_CODE_2),

        AB_SELECTED_MATERIALS_GROUP_1(AB_SELECTED_MATERIALS, GROUP_CODE_1),

        AVOD_BUTTONS_GROUP_1(AVOD_BUTTONS, GROUP_CODE_1),
        AVOD_BUTTONS_GROUP_2(AVOD_BUTTONS, GROUP_CODE_2),
        AVOD_BUTTONS_GROUP_3(AVOD_BUTTONS, GROUP_CODE_3),
        AVOD_BUTTONS_GROUP_4(AVOD_BUTTONS, GROUP_CODE_4);

        /**
         * Compared case-insensitively with the server's test_code and group_code in
         * TestGroup.from.
         */
        private final String mTest;
        private final String mGroup;
        // может быть использовано для хранения динамического значения, например, для промо-дней.
        private String mValue;

        TestGroup(final String test, final String group) {
            mTest = test;
            mGroup = group;
        }

        /**
         * Returns null when either code is null or no constant matches. A match writes value onto
         * the constant. Enum constants are shared across the process, so a later match of the same
         * pair overwrites the value every caller sees, getMotivationToRegistrationGiftDays
         * included.
         */
        public static TestGroup from(String test, String group, String value) {
            if (test != null && group != null) {
                for (TestGroup testGroup : values()) {
                    if (testGroup.mGroup.equalsIgnoreCase(group) && testGroup.mTest.equalsIgnoreCase(test)) {
                        testGroup.mValue = value;
                        return testGroup;
                    }
                }
            }
            return null;
        }

    }

    /**
     * Called by applyTests on the applying thread once per test with a non-empty code, after that
     * test's group, if any, has been added.
     */
    public interface AbTestLoadedListener {

        void onLoaded(AbTest abTest);
    }
}
