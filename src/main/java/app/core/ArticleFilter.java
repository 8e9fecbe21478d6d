/*
 * Holds one rule that tests an ArticleStatus against optional criteria and, when every criterion
 * passes, returns itself so its action can be used. Criteria use sentinels: -1 for tri-state
 * flags, and 0 for bit masks and size bounds, mean no constraint. Subject and author patterns are
 * built lazily into cached TextMatchFilter objects, and the setters drop those caches when their
 * inputs change. fromConfig and handle use the same keys, so a saved filter reloads with the same
 * settings.
 */
package app.core;

import java.io.IOException;

import javax.swing.Icon;

public class ArticleFilter extends IdentifiedItem {

    private String name = null;
    private boolean enabled = true;

    /**
     * Pattern matched against the article name; when TextUtils.isEmpty reports it empty, no
     * matcher is built and the subject test is skipped.
     */
    private String subject = null;
    private String author = null;
    private int subjectStrength = 0;
    /**
     * Bit mask of accepted ratings: bit n set accepts rating n, and 0 accepts every rating.
     */
    private int authorRating = 0;

    /**
     * Cached matchers built from the pattern and strength; null until first needed or after either
     * input changes.
     */
    private TextMatchFilter subjectMatcher = null;
    private TextMatchFilter authorMatcher = null;

    private int authorStrength = 0;
    /**
     * Tri-state: -1 skips the test, and 0 or 1 must equal the article's isFileReady flag.
     */
    private int isReply = -1;

    /**
     * Tri-state compared with isDeleted; only when it is 1 are isComplete and isPart0 also
     * checked.
     */
    private int hasPartInfo = -1;
    private int isComplete = -1;
    private int isPart0 = -1;

    /**
     * Inclusive bounds on getProgress; a value of 0 or less disables that bound.
     */
    private long minSize = 0L;
    private long maxSize = 0L;

    /**
     * Bit masks over getStatus and getStage; 0 disables the test.
     */
    private int fileTypes;
    private int downloadStatus;

    /**
     * Chooses the icon in iconFor: 1, 2 or 3 have icons, and any other value yields none.
     */
    private int action = 0;

    public ArticleFilter() {
	this(-1);
    }

    public ArticleFilter(int id) {
	super(id);
    }

    /**
     * Returns null when the config has no id or the id is -1, so callers must check. Missing keys
     * fall back to no-constraint defaults, except enabled, which defaults to false.
     */
    public static ArticleFilter fromConfig(SettingsStore config) {
	int id = config.getInt("id", -1);
	if (id != -1) {
	    ArticleFilter m = new ArticleFilter(id);

	    m.setName(config.getString("name", (String)null));
	    m.setEnabled(config.getBoolean("enabled", false));
	    m.setSubject(config.getString("subject", (String)null));
	    m.setSubjectStrength(config.getInt("subjectStrength", 0));
	    m.setIsReply(config.getInt("isReply", -1));
	    m.setAuthor(config.getString("author", (String)null));
	    m.setAuthorStrength(config.getInt("authorStrength", 0));
	    m.setAuthorRating(config.getInt("authorRating", 0));
	    m.setFileTypes(config.getInt("fileTypes", 0));
	    m.setMinSize(config.getLong("minSize", 0L));
	    m.setMaxSize(config.getLong("maxSize", 0L));
	    m.setHasPartInfo(config.getInt("hasPartInfo", -1));
	    m.setIsPart0(config.getInt("isPart0", -1));
	    m.setIsComplete(config.getInt("isComplete", -1));
	    m.setAction(config.getInt("action", 0));
	    m.setDownloadStatus(config.getInt("downloadStatus", 0));

	    return m;
	}
	else {
	    return null;
	}
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getSubject() {
	return subject;
    }

    public void setSubject(String subject) {
	// Keeps the cached matcher when the value is unchanged, null included, so setting the same
	// subject again does not force a rebuild.
	if (!TextUtils.equalsNullSafe(subject, this.subject)) {
	    this.subject = subject;
	    this.subjectMatcher = null;
	}
    }

    public String getAuthor() {
	return author;
    }

    public void setAuthor(String author) {
	if (!TextUtils.equalsNullSafe(author, this.author)) {
	    this.author = author;
	    this.authorMatcher = null;
	}
    }

    public int getIsReply() {
	return isReply;
    }

    public void setIsReply(int isReply) {
	this.isReply = isReply;
    }

    public int getAuthorRating() {
	return authorRating;
    }

    public void setAuthorRating(int rating) {
	authorRating = rating;
    }

    public long getMinSize() {
	return minSize;
    }

    public void setMinSize(long size) {
	minSize = size;
    }

    public long getMaxSize() {
	return maxSize;
    }

    public void setMaxSize(long size) {
	maxSize = size;
    }

    public int getSubjectStrength() {
	return subjectStrength;
    }

    public void setSubjectStrength(int mode) {
	subjectStrength = mode;
	// Unlike setSubject, this always drops the cache, because the mode is fixed into the matcher
	// when it is built.
	subjectMatcher = null;
    }

    public int getAuthorStrength() {
	return authorStrength;
    }

    public void setAuthorStrength(int mode) {
	authorStrength = mode;
	authorMatcher = null;
    }

    /**
     * Builds the matcher on first use and caches it. It returns null while the subject is empty,
     * which matches treats as no constraint, and the emptiness check then repeats on each call.
     */
    private TextMatchFilter getSubjectMatcher() {
	if (subjectMatcher == null) {
	    if (!TextUtils.isEmpty(subject)) {
		subjectMatcher = new TextMatchFilter();
		subjectMatcher.setMode(subjectStrength);
		subjectMatcher.setPattern(subject);
	    }
	}

	return subjectMatcher;
    }

    private TextMatchFilter getAuthorMatcher() {
	if (authorMatcher == null) {
	    if (!TextUtils.isEmpty(author)) {
		authorMatcher = new TextMatchFilter();
		authorMatcher.setMode(authorStrength);
		authorMatcher.setPattern(author);
	    }
	}

	return authorMatcher;
    }

    public int getFileTypes() {
	return fileTypes;
    }

    public void setFileTypes(int types) {
	fileTypes = types;
    }

    public int getHasPartInfo() {
	return hasPartInfo;
    }

    public void setHasPartInfo(int i) {
	hasPartInfo = i;
    }

    public int getIsComplete() {
	return isComplete;
    }

    public void setIsComplete(int i) {
	isComplete = i;
    }

    public int getIsPart0() {
	return isPart0;
    }

    public void setIsPart0(int i) {
	isPart0 = i;
    }

    public int getDownloadStatus() {
	return downloadStatus;
    }

    public void setDownloadStatus(int status) {
	downloadStatus = status;
    }

    public int getAction() {
	return action;
    }

    public void setAction(int action) {
	this.action = action;
    }

    public Icon getIcon() {
	return iconFor(getAction(), isEnabled());
    }

    /**
     * Enabled filters get the plain icon and disabled ones the scaled variant; for example, action
     * 2 with status false gives rejectedIconScaled.
     */
    public static Icon iconFor(int action, boolean status) {
	switch (action) {
	case 1:
	    return status ? acceptedIcon : acceptedIconScaled;

	case 2:
	    return status ? rejectedIcon : rejectedIconScaled;

	case 3:
	    return status ? discardIcon : discardIconScaled;

	default:
	    return null;
	}
    }

    /**
     * Runs the numeric checks first and the text matchers last, returning false at the first
     * criterion that fails. When every criterion passes, including when none is set, the result is
     * true.
     */
    private boolean matches(ArticleStatus c) {
	// tri-state criteria: -1 means "don't care", otherwise 0 or 1
	if (isReply != -1 && (c.isFileReady() ? 1 : 0) != isReply) {
	    return false;
	}

	// bit-mask criteria: 0 means "don't care"
	int rating = 1 << c.getCategory().getRating();
	// Example: rating 2 gives bit 4, so authorRating 6 (bits 1 and 2) passes because 6 & 4 is 4,
	// while authorRating 3 fails. Java uses only the low five bits of a shift count, so values of
	// 32 or more wrap onto lower bits.
	if (authorRating != 0 && (authorRating & rating) == 0) {
	    return false;
	}

	// Bounds are inclusive: with minSize 100 and maxSize 200, progress values of 100 and 200 pass,
	// while 99 and 201 fail.
	if (minSize > 0L && c.getProgress() < minSize) {
	    return false;
	}

	if (maxSize > 0L && c.getProgress() > maxSize) {
	    return false;
	}

	// Uses the same bit-mask scheme as the rating: status 3 needs bit 8 set in fileTypes.
	int typeCode = 1 << c.getStatus();
	if (fileTypes != 0 && (fileTypes & typeCode) == 0) {
	    return false;
	}

	int actionCode = 1 << c.getStage();
	if (downloadStatus != 0 && (downloadStatus & actionCode) == 0) {
	    return false;
	}

	if (hasPartInfo != -1) {
	    if ((c.isDeleted() ? 1 : 0) != hasPartInfo) {
		return false;
	    }
	    else if (hasPartInfo == 1) {
		// Reached only when hasPartInfo is 1 and isDeleted agreed, so isComplete and isPart0 have
		// no effect in any other case.
		if (isComplete != -1 && (c.isComplete() ? 1 : 0) != isComplete) {
		    return false;
		}
		if (isPart0 != -1 && (c.isNew() ? 1 : 0) != isPart0) {
		    return false;
		}
	    }
	}

	// compare with subject

	TextMatchFilter match = getSubjectMatcher();
	if (match != null) {
	    if (!match.matches(c.getName())) {
		return false;
	    }
	}

	// compare with author

	match = getAuthorMatcher();
	if (match != null) {
	    // The author pattern is tested against the category label.
	    if (!match.matches(c.getCategory().getLabel())) {
		return false;
	    }
	}

	return true;
    }

    public void process(ChangeSession ctrl) {
    }

    public String getName() {
	return name;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean value) {
	enabled = value;
    }

    /**
     * Returns this filter on a match and null otherwise.
     */
    public FilterItem apply(ArticleStatus a) {
	if (matches(a)) {
	    return this;
	}
	else {
	    return null;
	}
    }

    /**
     * Writes the id and every setting under a Filter section, using the keys fromConfig reads;
     * renaming a key here without renaming it there makes that value reload as its default.
     */
    public void handle(ConfigWriter state) throws IOException {
	state.beginSection("Filter");

	state.write("id", id);
	state.write("name", name);
	state.write("enabled", enabled);
	state.write("subject", subject);
	state.write("subjectStrength", subjectStrength);
	state.write("isReply", isReply);
	state.write("author", author);
	state.write("authorStrength", authorStrength);
	state.write("authorRating", authorRating);

	state.write("fileTypes", fileTypes);
	state.write("minSize", minSize);
	state.write("maxSize", maxSize);
	state.write("hasPartInfo", hasPartInfo);

	state.write("isComplete", isComplete);
	state.write("isPart0", isPart0);

	state.write("downloadStatus", downloadStatus);
	state.write("action", action);
    }

}
