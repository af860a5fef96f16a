/*
 * Keeps a list of member ids, stored as a JSON array of strings in an app preference, and checks
 * whether the current member is in it. It also looks up channel icons from the ChannelConfig
 * lists. Separately, it holds a static finished flag kept only in memory.
 */
package net.lantetix.phone.helper;

import android.text.TextUtils;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.JsonUtils;
import net.lantetix.phone.util.Logger;

import com.google.gson.reflect.TypeToken;

public class FavoriteMemberHelper
{
	private static final String TAG = "e";
	/**
	 * Held in memory only and separate from the stored id list, so it resets when the process
	 * restarts.
	 */
	private static boolean finished;

	public static void addCurrentMemberToFinished()
	{
		String memberId = ProviderRegistry.INSTANCE.getMemberX().getFixedBean().getUserId();
		ArrayList<String> array = getFinishedMemberIds();
		if (array == null)
		{
			array = new ArrayList<>(1);
		}

		// A member already in the list is only logged, so ids stay unique and the preference is
		// written only for a new id.
		if (array.contains(memberId))
		{
			Logger.logWarn(TAG, "[setMemberIdForFinishedFavoriteChs] duplicate member id: " + memberId);
		} else
		{
			Logger.logDebug(TAG, "[setMemberIdForFinishedFavoriteChs] member id: " + memberId);
			array.add(memberId);
			String value = JsonUtils.INSTANCE.toJson(array);
			ProviderRegistry.INSTANCE.getPreference().getAppPreference().setFavoriteChsFinishedIds(value);
		}
	}

	public static ArrayList<String> getFinishedMemberIds()
	{
		String value = ProviderRegistry.INSTANCE.getPreference().getAppPreference().getFavoriteChsFinishedIds();
		// An empty or unset preference gives null, which callers here treat as an empty list.
		if (TextUtils.isEmpty(value))
		{
			return null;
		} else
		{
			// The anonymous TypeToken subclass keeps the generic type so the JSON is read back as
			// an ArrayList of strings.
			return JsonUtils.INSTANCE.fromJsonType(value, new TypeToken<ArrayList<String>>()
			{
			}.getType());
		}
	}

	public static boolean isCurrentMemberFinished()
	{
		String memberId = ProviderRegistry.INSTANCE.getMemberX().getFixedBean().getUserId();
		ArrayList<String> array = getFinishedMemberIds();
		if (array != null)
		{
			return array.contains(memberId);
		} else
		{
			return false;
		}
	}

	/**
	 * The frame drawn on the channel picked in that place; an index outside selectedChannelIcons yields 0.
	 */
	public static int getSelectedChannelIcon(int index)
	{
		if (index >= 0 && index < ChannelConfig.selectedChannelIcons.size())
		{
			return ChannelConfig.selectedChannelIcons.get(index);
		}

		return 0;
	}

	/**
	 * The drawable is taken from the same index as the channel id in channelIdsByEnv, so the
	 * two lists must stay aligned. Unknown ids fall back to ic_channel_default.
	 */
	public static int getChannelDrawable(int channelId)
	{
		int index = ChannelConfig.channelIdsByEnv.indexOf(channelId);
		if (index < 0)
		{
			return R.drawable.ic_channel_default;
		}

		return ChannelConfig.channelIcons.get(index);
	}

	public static boolean isFinished()
	{
		return finished;
	}

	public static void setFinished(boolean finished)
	{
		FavoriteMemberHelper.finished = finished;
	}
}
