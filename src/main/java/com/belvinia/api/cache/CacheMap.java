/*
 * Holds one static table that maps each jabber:iq namespace string to its cache settings.
 * CacheTable, CacheNodeKey and CacheTime all build their lookup maps from this table. Each row has
 * five strings: namespace, a table name or space-separated table names, jid field, node key path,
 * and cache time in seconds as a decimal string. The three loader classes read columns 1, 3 and 4
 * by index when their initialize methods run, so reordering the columns must be matched in all of
 * them. Rows built with CacheTime.getNoCacheTime() carry the string "0".
 */
package com.belvinia.api.cache;

/**
 * Every row needs all five entries, because the loaders index up to [4]. Column 1 must not be
 * null, since CacheTable stores it in a ConcurrentHashMap, which rejects null values; a null
 * column 3 is turned into "" by CacheNodeKey. Column 4 goes through Integer.valueOf, so
 * non-numeric text throws NumberFormatException while CacheTime is set up. A namespace listed
 * twice, as jabber:iq:briefUserSite is, keeps the values of its later row in every map.
 * Multi-table values such as "tbl_wwwUser tbl_wwwUserGroup" are stored as one unsplit string.
 */
public class CacheMap{
	
	// columns: namespace, table name(s), jid field, node key path, cache time in seconds
	protected static String[][] cacheMap = {
			{"jabber:iq:userInfo",				"tbl_userInfo",				"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:userCount",				"tbl_userCount",			"destJid",			null, String.valueOf(86400)},
			{"jabber:iq:userRand",				"tbl_userRand",				"destJid",			null, String.valueOf(43200)},
			
			{"jabber:iq:sessionList",           "tbl_sessionList",          null,				null, String.valueOf(300)},
			{"jabber:iq:sessionOnline",         "tbl_sessionOnline",        "destJid",			null, String.valueOf(60)},
			{"jabber:iq:userList", 				"tbl_userList", 			null, 				null, String.valueOf(43200)},

			{"jabber:iq:briefGroup", 			"tbl_briefGroup", 			null, 				null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefBelvinia", 			"tbl_briefBelvinia", 			null, 				null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefLog", 				"tbl_briefLog", 			null, 				"query/item/briefId", String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserGroup", 		"tbl_briefUserGroup", 		"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserGroupBatch", 	"tbl_briefUserGroup", 		"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUser",				"tbl_briefUser",			"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserBatch",		"tbl_briefUser",			"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserNoGroup",		"tbl_briefUser",			"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserSum",			"tbl_briefUser",			"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserSumList",		"tbl_briefUser",			"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUrlUser",			"tbl_briefUser",            null, 				"query/item/briefURL", String.valueOf(CacheTime.getNoCacheTime())},

			{"jabber:iq:briefUrlUserHot",		"", 						"",					null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserAllView",      "tbl_briefUser",            "destJid",			null, String.valueOf(3600)},
			{"jabber:iq:briefUserAll",  		"tbl_briefUser",          	null,				null, String.valueOf(60)},
			{"jabber:iq:briefUserAllNoCount",	"tbl_briefUser",          	null,				null, String.valueOf(60)},
			{"jabber:iq:briefUserHot",  		"tbl_briefUser",          	null,				null, String.valueOf(60)},
			{"jabber:iq:briefUserRankHot",  	"tbl_urls",          		null,				null, String.valueOf(60)},
			{"jabber:iq:briefUserGroupAll",  	"tbl_briefUserGroup",          	null,			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserRand",         "tbl_briefUser",         	"destJid",			null, String.valueOf(86400)},
			{"jabber:iq:briefUserTag",          "tbl_briefUserTag",         "destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserTagAll",	 	"tbl_briefUserTag",         null,				null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefDownload",       	"tbl_briefBelvinia",         null,				"query/item/briefId", String.valueOf(CacheTime.getNoCacheTime())},
			
			{"jabber:iq:briefUserLog",			"tbl_briefUser",            "destJid", 			"query/item/briefId", String.valueOf(CacheTime.getNoCacheTime())},
			
			//未使用缓存
			{"jabber:iq:briefBelviniaComment",		"tbl_briefBelviniaComment",	null, 				"query/item/briefId", String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserComment",		"tbl_briefUserComment",		"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUserCommentAll",	"tbl_briefUserComment",		null,				null, String.valueOf(60)},
			//未使用缓存
			{"jabber:iq:briefSiteLog",			"tbl_briefSiteLog",			"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			
			//未使用缓存
			{"jabber:iq:briefSiteLogTo",		"tbl_briefSiteLog",			"srcJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			
			//未使用缓存
			{"jabber:iq:briefSiteView",			"tbl_briefSiteView",		"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			
			//未使用缓存
			{"jabber:iq:briefSiteViewTo",		"tbl_briefSiteView",		"srcJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			
			//未使用缓存
			{"jabber:iq:briefReview",			"tbl_briefReview",			"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			
			//未使用缓存
			{"jabber:iq:briefReviewRead",		"tbl_briefReview",			"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:briefUrls",				"tbl_urls",					null, 				null, String.valueOf(3600)},
			{"jabber:iq:briefBelviniaTag",       	"tbl_briefBelviniaTag",        null,				null, String.valueOf(3600)},
            {"jabber:iq:briefBelviniaGroup",     	"tbl_briefBelviniaGroup",      null,				null, String.valueOf(3600)}, 
            {"jabber:iq:briefBelviniaSite",      	"tbl_briefBelviniaSite",       null,				null, String.valueOf(3600)},
            {"jabber:iq:briefUrlTag",           "tbl_briefUrlTag",          null,				null, String.valueOf(3600)},
            
            {"jabber:iq:briefUserSite",			"tbl_briefUserSite",		"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
            
            
            
            {"jabber:iq:newsHostAci",			"tbl_newsHostAci", 			null, 	null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:newsGroup", 			"tbl_newsGroup", 			"destJid", 	null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:newsComment",           "tbl_newsComment", 			"destJid", 	"query/item/url", String.valueOf(60)},
            {"jabber:iq:newsCommentAll",        "tbl_newsComment",          null, null, String.valueOf(60)},
            {"jabber:iq:newsUser", 				"tbl_newsUser", 			"destJid", 	null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:newsUserTag",           "tbl_newsUserTag",          "destJid", 	null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:newsUserTagAll",        "tbl_newsUserTag",          null, 	null, String.valueOf(60)},
            {"jabber:iq:newsUrlUser",			"tbl_newsUser",				null, 	"query/item/newsURL", String.valueOf(CacheTime.getNoCacheTime())},
            
            {"jabber:iq:newsUrlUserHot",        "tbl_newsUser", 			null, 	null, String.valueOf(60)},
            {"jabber:iq:newsUserAll",           "tbl_newsUser", 			null,  	null, String.valueOf(60)},
            {"jabber:iq:newsUserAllNoCount",	"tbl_newsUser",          	null,  	null, String.valueOf(60)},
            {"jabber:iq:newsUserHot", 			"tbl_newsUser", 			null, 	null, String.valueOf(60)},
            {"jabber:iq:newsUserRankHot",  		"tbl_newsUrls",          	null, 	null, String.valueOf(60)},
            
            {"jabber:iq:newsScore",             "tbl_newsScore",            "destJid", 	null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:newsUrls",             	"tbl_newsUrls",             null, 		null, String.valueOf(60)},
            {"jabber:iq:newsUserView",          "tbl_newsUserView",         "destJid", 	null, String.valueOf(CacheTime.getNoCacheTime())},

            {"jabber:iq:wwwGroup", 				"tbl_wwwGroup", 			null, 				null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwBelvinia", 				"tbl_wwwBelvinia", 			null, 				null, String.valueOf(60)},
            {"jabber:iq:wwwLog", 				"tbl_wwwBelvinia", 			null, 				"query/item/wwwId", String.valueOf(60)},
			
            {"jabber:iq:wwwUserGroup", 			"tbl_wwwUserGroup", 		"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserGroupBatch", 	"tbl_wwwUserGroup", 		"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUser", 				"tbl_wwwUser", 				"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserBatch", 			"tbl_wwwUser", 				"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserSum", 			"tbl_wwwUser", 				"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserNoGroup", 		"tbl_wwwUser", 				"destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserAllView",      	"tbl_wwwUser",          	"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserAll",  			"tbl_wwwUser",          	null,				null, String.valueOf(3600)},
            
            {"jabber:iq:wwwUserHot",  			"tbl_wwwUser",          	null,				null, String.valueOf(3600)},
            {"jabber:iq:wwwUserGroupAll",       "tbl_wwwUser tbl_wwwUserGroup",         	null,     null, String.valueOf(3600)},
            
            {"jabber:iq:wwwUserRand",           "tbl_wwwUserRand",          "destJid",   null, String.valueOf(60)},
            
            {"jabber:iq:wwwUserTag",            "tbl_wwwUserTag",           "destJid",	    null, String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserTagAll",  		"tbl_wwwUserTag",          	null,          	null, String.valueOf(60)},
            {"jabber:iq:wwwDownload",        	"tbl_wwwBelvinia",         	null,			"query/item/wwwId", String.valueOf(CacheTime.getNoCacheTime())},
            
            {"jabber:iq:wwwUserLog",			"tbl_wwwUser",            	"destJid", 			"query/item/wwwId", String.valueOf(CacheTime.getNoCacheTime())},
 			
			{"jabber:iq:wwwBelviniaComment",       "tbl_wwwBelviniaComment",      null,               "query/item/wwwId", String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserComment",        "tbl_wwwBelviniaComment",      "destJid",          "query/item/wwwId", String.valueOf(CacheTime.getNoCacheTime())},
            {"jabber:iq:wwwUserCommentAll",     "tbl_wwwBelviniaComment",      null,               null, String.valueOf(60)},
 			
 			{"jabber:iq:wwwOrder",              "tbl_wwwOrder",        		"destJid",        	null, String.valueOf(CacheTime.getNoCacheTime())},
			
			
			//未使用缓存
			{"jabber:iq:noteGroup",				"tbl_noteGroup",			"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			//未使用缓存
			{"jabber:iq:note",					"tbl_note",					"destJid", 			"query/item/noteId", String.valueOf(CacheTime.getNoCacheTime())},
			//未使用缓存
			{"jabber:iq:noteUser",				"tbl_note",					"destJid",			"query/item/noteId", String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:noteUserTag",           "tbl_noteUserTag",          "destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:noteUserTagAll",        "tbl_noteUserTag",          null,			    null, String.valueOf(60)},
			
			
			//未使用缓存
			{"jabber:iq:eventGroup",			"tbl_eventGroup",			"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			//未使用缓存
			{"jabber:iq:event",					"tbl_event",				"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			
			//未使用缓存
			{"jabber:iq:briefUserSite",			"tbl_briefUserSite",		"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			
			//未使用缓存
			{"jabber:iq:eventAlarm",			"tbl_event",				"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:eventUserTag",          "tbl_eventUserTag",         "destJid", 			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:eventUserTagAll",       "tbl_eventUserTag",         null, 				null, String.valueOf(60)},
			
			
			{"jabber:iq:wrp",					"tbl_wrp",					null, 				"query/item/locId", String.valueOf(7200)},
			{"jabber:iq:wrpCity",				"tbl_wrpCity",				null,				null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:wrpUser",				"tbl_wrpUser",				"destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:noticeBelvinia",			"tbl_noticeBelvinia",			null,				null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:noticeGroup",			"tbl_noticeGroup",			null,				null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:noticeUser",			"tbl_noticeUser",			null,				null, String.valueOf(CacheTime.getNoCacheTime())},
			{"jabber:iq:noticeUserCount",		"tbl_noticeUser tbl_noticeBelvinia",		null,				null, String.valueOf(CacheTime.getNoCacheTime())},

			{"jabber:iq:hits",					"tbl_Hits",					"destJid",			"query/item/component", String.valueOf(3600)},
			{"jabber:iq:hitSum",				"tbl_Hits",					"destJid",			null, String.valueOf(3600)},

			{"jabber:iq:manage",                "tbl_manage",               "destJid",			null, String.valueOf(CacheTime.getNoCacheTime())},
	};
}
