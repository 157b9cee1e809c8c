/*
 * search stores the keys it was given in lastKeys. prepareT9Match and findLatinMatch read them
 * later, so those two must follow a search on the same instance; findT9Match takes its key as an
 * argument. All text matching goes through toT9. That turns a field into keypad digits and every
 * other character into a space, which then marks a word start.
 */
package belvenex.rocketdial.pro;

import java.util.ArrayList;

import belvenex.rocketdial.model.ContactFilter;
import belvenex.rocketdial.pro.data.ContactRecord;

/**
 * The dial pad's contact search (RocketDial.contactSearcher). The typed keys match a number of a
 * contact that contains them, and a text field in T9: each letter is read as its keypad digit
 * (2 ABC, 3 DEF ... 9 WXYZ), and the keys match from the start of the field or of one of its
 * words, so 5646 finds "John Smith" and "Mary Johnson". Only the keypad's Latin letters are read
 * (no pinyin table). Fields that a ContactRecord does not hold (group, pinyin, call history,
 * alias) match nothing.
 */
public class ContactSearcher {

	/** The keypad digit of each letter from a to z. */
	private static final String LETTER_KEYS = "22233344455566677778889999";

	/** The keys of the last search, which findLatinMatch reads. */
	private String lastKeys = "";

	/**
	 * Returns the records of contacts that the keys seq match in the fields whose flag is on:
	 * first those matched by name (by a starred contact's name for byFavorite), then the others,
	 * each in the list's order. An empty seq gives an empty list. The other arguments are the
	 * dial pad's (false, isFirstCall, null, false, false, true, its filter, its searchMode); the
	 * search reads none of them, as T9 (1) and Latin (2) search read the keys alike.
	 */
	public ArrayList search(boolean clearOperation, boolean isFirstCall, String seq,
			ArrayList contacts, ArrayList within, boolean option1, boolean option2,
			boolean option3, boolean byNickname, boolean byNumber, boolean byName,
			boolean byCompany, boolean byAddress, boolean byEmail, boolean byGroup,
			boolean byFavorite, boolean byPinyin, boolean byCallHistory, boolean byAlias,
			boolean byCallHistoryName, boolean byCallHistoryPhone, ContactFilter filter,
			int searchMode) {
		ArrayList<ContactRecord> results = new ArrayList<ContactRecord>();
		ArrayList<ContactRecord> others = new ArrayList<ContactRecord>();
		// A null seq is kept as empty, so later reads of lastKeys never see null.
		lastKeys = seq == null ? "" : seq;
		if (lastKeys.length() == 0 || contacts == null)
			return results;

		for (Object o : contacts) {
			ContactRecord r = (ContactRecord) o;
			// A name match counts only when byName is on, or byFavorite is on for a starred
			// contact. Otherwise the record can still join the second group through another field.
			boolean nameMatch = matchesT9(r.displayName, seq);
			if ((byName || (byFavorite && r.starred)) && nameMatch)
				results.add(r);
			else if ((byNickname && matchesT9(r.nickname, seq))
					|| (byCompany && matchesT9(r.company, seq))
					|| (byEmail && matchesT9(r.email, seq))
					|| (byAddress && matchesT9(r.address, seq))
					|| (byNumber && numberContaining(r, seq) != null))
				others.add(r);
		}
		// Name matches stay ahead of the other matches. Each record appears at most once, as the
		// else-if tests the other fields only when the name did not qualify.
		results.addAll(others);
		return results;
	}

	/**
	 * Orders the results for the keys of the last search: the records whose name starts with
	 * them come first, the others keep their order. option (AppSettings.t9MatchOption) is not
	 * read: this is the only order.
	 */
	public void prepareT9Match(ArrayList results, int option) {
		if (results == null)
			return;
		ArrayList<Object> rest = new ArrayList<Object>();
		ArrayList<Object> first = new ArrayList<Object>();
		// The split is stable: records keep their relative order within each group.
		for (Object o : results)
			(nameStartsWith((ContactRecord) o, lastKeys) ? first : rest).add(o);
		first.addAll(rest);
		// The caller's list is reordered in place.
		results.clear();
		results.addAll(first);
	}

	/**
	 * The best record of the results for the key: the first whose name starts with it, else the
	 * first with a number containing it, else null. filter (the pad's currentFilter) is not read.
	 */
	public ContactRecord findT9Match(ArrayList results, String key, int filter) {
		if (results == null || key == null || key.length() == 0)
			return null;
		// A name prefix wins over any number match, even one that comes earlier in the list.
		for (Object o : results)
			if (nameStartsWith((ContactRecord) o, key))
				return (ContactRecord) o;
		for (Object o : results)
			if (numberContaining((ContactRecord) o, key) != null)
				return (ContactRecord) o;
		return null;
	}

	/**
	 * The first record of the results whose name starts with the letters of the last search's
	 * keys, or null. option (AppSettings.latinMatchOption) is not read.
	 */
	public ContactRecord findLatinMatch(ArrayList results, int option) {
		if (results == null || lastKeys.length() == 0)
			return null;
		for (Object o : results)
			if (nameStartsWith((ContactRecord) o, lastKeys))
				return (ContactRecord) o;
		return null;
	}

	/** The first number of the record that holds the keys (separators left out), or null. */
	public static String numberContaining(ContactRecord record, String keys) {
		// Separators are stripped first, so "555-0123" becomes 5550123 and holds the keys 5501;
		// '+', '*' and '#' are kept.
		for (String number : record.numbers)
			if (number != null && number.replaceAll("[^0-9+*#]", "").contains(keys))
				return number;
		return null;
	}

	/** The text with each letter as its keypad digit, digits as they are, the rest as spaces. */
	static String toT9(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = Character.toLowerCase(text.charAt(i));
			// LETTER_KEYS is indexed by the letter minus 'a', so "Ann-Lee" becomes "266 533", with
			// the hyphen turned into a word break.
			if (c >= 'a' && c <= 'z')
				sb.append(LETTER_KEYS.charAt(c - 'a'));
			else if (c >= '0' && c <= '9')
				sb.append(c);
			else
				sb.append(' ');
		}
		return sb.toString();
	}

	private static boolean nameStartsWith(ContactRecord record, String keys) {
		// Only the start of the whole name counts here, unlike matchesT9: 5646 finds "John Smith"
		// but not "Mary Johnson".
		return record.displayName != null && toT9(record.displayName).startsWith(keys);
	}

	/** Whether the keys match the field in T9 from its start or from the start of a word. */
	private static boolean matchesT9(String field, String keys) {
		if (field == null)
			return false;
		String t9 = toT9(field);
		for (int i = 0; i < t9.length(); i++)
			if ((i == 0 || t9.charAt(i - 1) == ' ') && t9.startsWith(keys, i))
				return true;
		return false;
	}
}
