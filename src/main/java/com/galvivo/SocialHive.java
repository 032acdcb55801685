package com.galvivo;

import java.util.List;

import org.json.JSONObject;

/** 소셜<br/>Social */
public class SocialHive {

	/** @classdesc 친구 유형<br/>Friend type */
	public enum FriendType {
		FRIEND
	}

	/** @classdesc 다이얼로그 유형<br/>Dialog type */
	public enum HiveDialogType {
		INQUIRY("inquiry"),
		CHATBOT("chatbot");

		private String value;

		HiveDialogType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static class ProfileHive {
		public JSONObject toJSON() {
			return new JSONObject();
		}
	}

	public static class SocialBadge {
		public JSONObject toJSON() {
			return new JSONObject();
		}
	}

	public static class MessageContent {
	}

	public interface ProfileListener {
		void onProfile(ResultAPI result, List<ProfileHive> profileList);
	}

	public interface SendMessageListener {
		void onSendMessage(ResultAPI result);
	}

	public interface ShowHiveDialogListener {
		void onShowHiveDialog(ResultAPI result);
	}

	public interface SocialBadgeListener {
		void onSocialBadge(ResultAPI result, SocialBadge badge);
	}

	public static void getMyProfile(ProfileListener listener) {
	}

	public static void setMyProfile(String comment, ProfileListener listener) {
	}

	public static void getProfiles(String[] vidList, ProfileListener listener) {
	}

	public static void getFriends(FriendType friendType, ProfileListener listener) {
	}

	public static void sendMessage(MessageContent messageContent, SendMessageListener listener) {
	}

	public static void sendInvitationMessage(MessageContent messageContent, SendMessageListener listener) {
	}

	public static void showHiveDialog(HiveDialogType type, String vid, ShowHiveDialogListener listener) {
	}

	public static void showHiveDialog(HiveDialogType type, String vid, String additionalInfo, ShowHiveDialogListener listener) {
	}

	public static void getBadgeInfo(SocialBadgeListener listener) {
	}
}
