/*
 * Gathers string helpers: MD5 digests of given or random values, emptiness checks, domain
 * suffixing, password encoding through CreateKey and UnKey, and per-JVM identifiers built from a
 * random prefix and a counter.
 */
package com.belvinia.api.util;

import com.belvinia.api.model.password.CreateKey;
import com.belvinia.api.model.password.UnKey;
import com.belvinia.common.security.algorithms.MD5;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

public class StringUtils
{

	private StringUtils()
	{

	}

	public static final String PRE_AUTH_KEY = "PRE_AUTH_KEY_PLACEHOLDER";

	public static final String DEF_DOMAIN = "@company.example";

	public static String getMD5Key(String key)
	{
		MD5 md5 = new MD5();
		return md5.getMD5ofStr(key);
	}

	public static String getRandKey()
	{
		// Hashes a SecureRandom long, so the key is the MD5 text of a random number.
		SecureRandom tRand = new SecureRandom();
		long randomSequence = tRand.nextLong();
		MD5 md5 = new MD5();
		return md5.getMD5ofStr(String.valueOf(randomSequence));
	}

	public static boolean isEmpty(String s)
	{
		// Whitespace-only text counts as empty, as does null.
		if (null != s && s.trim().length() > 0)
		{
			return false;
		}
		return true;
	}

	public static boolean isEmptyArray(List<?> list)
	{
		if (null != list && list.size() > 0)
		{
			return true;
		}
		return false;
	}

	public static String includeDomain(String s)
	{
		// The suffix is added only when it appears nowhere in s. Null is returned as is.
		if (null != s && (s.indexOf(DEF_DOMAIN) == -1))
		{
			return s + DEF_DOMAIN;
		}
		return s;
	}

	public static String getEncryptPassword(String password, String randKey)
	{
		return CreateKey.getKey(password, randKey, StringUtils.PRE_AUTH_KEY);
	}

	public static String getUnEncryptPassword(String encryptPassword,
			String randKey)
	{
		return UnKey.getKey(encryptPassword, randKey, StringUtils.PRE_AUTH_KEY);
	}

	private static Random randGen = new Random();
	/**
	 * Digits appear twice in this 72-character table, so each digit is drawn with probability 2/72
	 * and each letter with 1/72.
	 */
	private static char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
			+ "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
	/**
	 * Built during class initialization. This works because randGen and the table are declared,
	 * and so initialized, above it.
	 */
	private static String prefix = randomString(5) + "-";
	private static long id = 0;

	/**
	 * Generates a new ID that is guaranteed to be unique for this JVM instance.
	 * The ID consists of a random prefix combined with a global counter.
	 * 
	 * @return the unique ID.
	 */
	public static synchronized String nextID()
	{
		// synchronized keeps id++ from handing the same number to two threads.
		return prefix + Long.toString(id++);
	}

	public static String randomString(int length)
	{

		if (length < 1)
		{
			return null;
		}
		// Create a char buffer to put random letters and numbers in.
		char[] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++)
		{
			randBuffer[i] = numbersAndLetters[randGen
					.nextInt(numbersAndLetters.length)];
		}
		return new String(randBuffer);
	}

}
