package com.galvivo;

import com.galvivo.impl.SocialHiveImpl;

import java.util.List;

import org.json.JSONObject;

/** 소셜: profiles, friends, messages and invitations of the signed-in player, the social dialog and badges<br/>Social */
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

	/** 프로필<br/>Profile */
	public static class ProfileHive {
		public String vid;
		public String nickname;
		public String comment;

		public JSONObject toJSON() {
			return SocialHiveImpl.toJSON(this);
		}
	}

	/** 새 메시지와 초대 수<br/>Counts of the messages and invitations sent to the player */
	public static class SocialBadge {
		public int messages;
		public int invitations;

		public JSONObject toJSON() {
			return SocialHiveImpl.toJSON(this);
		}
	}

	/** 메시지: 받는 사람의 vid, 내용, 게임 데이터<br/>Message: the receiver's vid, the text and game data */
	public static class MessageContent {
		public String vid;
		public String message;
		public String data;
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
		SocialHiveImpl.getInstance().getProfiles(null, listener);
	}

	public static void setMyProfile(String comment, ProfileListener listener) {
		SocialHiveImpl.getInstance().setMyProfile(comment, listener);
	}

	/** A null vidList asks for the player's own profile. */
	public static void getProfiles(String[] vidList, ProfileListener listener) {
		SocialHiveImpl.getInstance().getProfiles(vidList, listener);
	}

	public static void getFriends(FriendType friendType, ProfileListener listener) {
		SocialHiveImpl.getInstance().getFriends(friendType, listener);
	}

	public static void sendMessage(MessageContent messageContent, SendMessageListener listener) {
		SocialHiveImpl.getInstance().sendMessage(false, messageContent, listener);
	}

	public static void sendInvitationMessage(MessageContent messageContent, SendMessageListener listener) {
		SocialHiveImpl.getInstance().sendMessage(true, messageContent, listener);
	}

	public static void showHiveDialog(HiveDialogType type, String vid, ShowHiveDialogListener listener) {
		SocialHiveImpl.getInstance().showHiveDialog(type, vid, null, listener);
	}

	public static void showHiveDialog(HiveDialogType type, String vid, String additionalInfo, ShowHiveDialogListener listener) {
		SocialHiveImpl.getInstance().showHiveDialog(type, vid, additionalInfo, listener);
	}

	public static void getBadgeInfo(SocialBadgeListener listener) {
		SocialHiveImpl.getInstance().getBadgeInfo(listener);
	}
}
