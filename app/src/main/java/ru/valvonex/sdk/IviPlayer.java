package ru.valvonex.sdk;

import android.view.View;

import androidx.annotation.NonNull;

public interface IviPlayer {

	/**
	 * Value for memCacheSizeKb meaning no explicit size. IviPlayerFactory passes it from every
	 * overload that takes no cache size.
	 */
	public final static int USE_DEFAULT_CACHE_SIZE = -1;

	/**
	 * Values reported by getState.
	 */
	enum State {
		STOPPED, PREPARING, PLAYING, PAUSED
	}

	/**
	 * Запуск воспроизведения контента для пользователя
	 * @param contentId id контента
	 * @param objType Тип контента
	 * @param session Сессия пользователя
	 * @param referrerId Реферрер
	 * @param subsiteId Поддоменная зона
	 * @param quality Выбранное качество
	 */
	void start(int contentId, String objType, String session, String referrerId, String subsiteId, int quality);
	/**
	 * Same as the six-argument start, with an extra seek argument.
	 */
	void start(int contentId, String objType, String session, String referrerId, String subsiteId, int quality, int seek);

	/**
	 * Starts playback by offline key instead of by content id and session.
	 */
	void startOffline(@NonNull String offlineKey);

	/**
	 * см. {@link #setCurrentTimedText(IviPlayerTimedText)}
	 */
	IviPlayerTimedText getCurrentTimedText();

	/**
	 * см. {@link #setCurrentTimedText(IviPlayerTimedText)}
	 */
	IviPlayerTimedText[] getTimedTexts();

	/**
	 * см. {@link #setCurrentLocalization(IviPlayerLocalization)}
	 */
	IviPlayerLocalization getCurrentLocalization();

	/**
	 * см. {@link #setCurrentLocalization(IviPlayerLocalization)}
	 */
	IviPlayerLocalization[] getLocalizations();

	/**
	 * см. {@link #setCurrentQuality(IviPlayerQuality)}
	 */
	IviPlayerQuality getCurrentQuality();

	/**
	 * pause and resume are separate from the onActivity* callbacks below, which are named after
	 * the host activity's lifecycle.
	 */
	void pause();
	void resume();

	void onActivityPause();
	void onActivityResume();
	void onActivityStart();
	void onActivityStop();
	void stop();
	void release();
	boolean isTrailer();

	int getCurrentPosition();
	int getDuration();

	/**
	 * Переход к указанной временной отметке
	 * @param position время, на которое следует перейти
	 */
	void seekTo(int position);

	/**
	 * Перемотать назад
	 */
	void rewind();

	/**
	 * Перемотать вперед
	 */
	void fastForward();

	/**
	 * Получить представление плеера для встраивания в приложение.
	 * @return объект View для встраивания в FrameLayout, переданный в {@link IviPlayerFactory#getPlayer(android.app.Activity, android.widget.FrameLayout, IviPlayerListener)}
	 */
	View getView();

	State getState();
	IviPlayerVideoSize getVideoSize();

	/**
	 * выбор дорожки субтитров.
	 * @param timedText дорожка субтитров или значение null, если следует отключить отображение субтитров
	 */
	boolean setCurrentTimedText(IviPlayerTimedText timedText);

	/**
	 * переключение локализации
	 * @param localization выбранная локализация или null
	 * @return успешность смены локализации. В случае неудачи, прежняя локализация сохранится.
	 */
	boolean setCurrentLocalization(IviPlayerLocalization localization);

	/**
	 * переключение качества.
	 * @param quality выбранное качество воспроизведения
	 * @return успешность смены качества. В случае неудачи, прежнее значение сохранится.
	 */
	boolean setCurrentQuality(IviPlayerQuality quality);
}
