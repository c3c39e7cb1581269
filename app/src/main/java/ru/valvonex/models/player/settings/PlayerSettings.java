/*
 * Holds player option flags together with the content formats and qualities the player may use.
 * setEnabledFormats stores the raw format names and rebuilds both availability arrays from them;
 * read and afterRead rerun that rebuild from the saved names, while write adds nothing of its own.
 * The no-argument constructor starts with every known format and quality available, and in offline
 * mode every format counts as available whatever the arrays hold.
 */
package ru.valvonex.models.player.settings;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;

import ru.valvonex.mapping.CustomAfterRead;
import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.format.ContentFormat;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public class PlayerSettings implements Serializable, CustomJsonable, CustomAfterRead {
	@Value public boolean IsUhdEnabled = true;
	@Value public boolean IsExoplayerEnabled = true;
	@Value public boolean IsWidevineSupported = true;
	@Value public boolean IsDefaultMediaplayer = false;
	@Value public boolean DisableFakeBufsFilter = false;
	private final boolean mIsOffline;
	private ContentFormat[] mAvailableFormatsSerialized;
	private ContentQuality[] mAvailableQualitiesSerialized;
	@Value public String[] mEnabledFormats;
	public boolean ApplyTunneling = false;


	/**
	 * Chains to the online constructor first, then fills availability with all formats from
	 * ContentFormat.getFormats and all ContentQuality values; the boolean constructor leaves both
	 * arrays null.
	 */
	public PlayerSettings() {
		this(false);
		mAvailableFormatsSerialized = ArrayUtils.toArray(ContentFormat.getFormats(), ContentFormat.class);
		mAvailableQualitiesSerialized = ContentQuality.values();
	}

	public PlayerSettings(boolean isOffline) {
		mIsOffline = isOffline;
	}

	public boolean isContentFormatAvailable(String format) {
		// Offline returns true before the name lookup, so even unknown names pass.
		return mIsOffline || isContentFormatAvailable(ContentFormat.fromName(format));
	}

	private boolean isContentFormatAvailable(ContentFormat format) {
		// в оффлайне разрешены все форматы
		return mIsOffline || ArrayUtils.containsInstance(mAvailableFormatsSerialized,  format);
	}

	public boolean isOffline() {
		return mIsOffline;
	}

	public ContentQuality[] getAvailableQualities() {
		return ArrayUtils.clone(mAvailableQualitiesSerialized);
	}

	private void setAvailableQualities(Collection<ContentQuality> availableQualities) {
		mAvailableQualitiesSerialized = ArrayUtils.toArray(availableQualities,  ContentQuality.class);
	}

	private void setAvailableFormats(Collection<ContentFormat> availableFormats) {
		mAvailableFormatsSerialized = ArrayUtils.toArray(availableFormats, ContentFormat.class);
	}

	public void setEnabledFormats(String[] formats) {
		mEnabledFormats = formats;
		final Collection<ContentFormat> availableFormats = new HashSet<>();
		final Collection<ContentQuality> availableQualities = new HashSet<>();
		// A name counts only when it resolves to both a quality and a format; the HashSets drop
		// repeats, so the arrays follow set order rather than input order, while mEnabledFormats
		// keeps the raw names, unresolved ones included. formats must be non-null.
		for (String format : formats) {
			final ContentQuality quality = ContentQuality.fromFormatName(format);
			final ContentFormat contentFormat = ContentFormat.fromName(format);

			if (quality != null && contentFormat != null) {
				availableQualities.add(quality);
				availableFormats.add(contentFormat);
			}
		}
		setAvailableQualities(availableQualities);
		setAvailableFormats(availableFormats);
	}

	@Override
	public void read(final JsonableReader reader) throws IOException {
		restoreEnabledFormatsFromSaved();
	}

	private void restoreEnabledFormatsFromSaved() {
		if (mEnabledFormats != null) {
			setEnabledFormats(mEnabledFormats);
		}
	}

	@Override
	public void write(final JsonableWriter writer) throws JSONException {
	}

	@Override
	public void afterRead() {
		restoreEnabledFormatsFromSaved();
	}
}
