/*
 * Builds the strip from a SuggestedWords by inflating one TextView per word, tagged with the
 * word's index, and routes every click through onClick. onClick uses the tag to choose: the more
 * key toggles a popup panel, the hint tag sends the hint word to addWordToDictionary, and any
 * other index picks that word. mCountShownInStrip ties setSuggestions to showMoreSuggestions,
 * because the panel lists the words the strip left out. clear() resets the strip, the hint and the
 * panel together. The panel height comes from setMoreSuggestionsHeight, so the room should be set
 * before the panel opens.
 */
package com.almero.inputmethod.skyime;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The suggestion strip: the first words of the suggestions (all of a punctuation list), a
 * "more" key that opens the rest in a panel above the strip, and the add-to-dictionary hint.
 */
public class SuggestionsView extends LinearLayout implements View.OnClickListener {
    public interface Listener {
        boolean addWordToDictionary(String word);
        void pickSuggestionManually(int index, CharSequence word, int x, int y);
    }

    /**
     * Passed as both x and y for picks, because a click on a word view carries no touch point.
     */
    private static final int NOT_A_TOUCH_COORDINATE = -1;
    /**
     * These tags are negative so they can never equal a suggestion index, which is always 0 or
     * more.
     */
    private static final int TAG_MORE = -1;
    private static final int TAG_HINT = -2;

    private final ViewGroup mStrip;
    private final int mCountInStrip;
    private final int mMaxMoreRows;
    private final int mMoreRowHeight;
    private Listener mListener;
    private SuggestedWords mSuggestions = SuggestedWords.EMPTY;
    private PopupWindow mMoreSuggestions;
    /**
     * Stays at MAX_VALUE until setMoreSuggestionsHeight is called, so until then the panel is
     * limited only by its row count.
     */
    private int mMoreSuggestionsMaxHeight = Integer.MAX_VALUE;
    private String mHintWord;
    /**
     * Index of the first word left out of the strip; the more panel starts listing from here.
     */
    private int mCountShownInStrip;

    public SuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.suggestions_strip, this);
        mStrip = (ViewGroup) findViewById(R.id.suggestions_strip);
        mCountInStrip = getResources().getInteger(R.integer.suggestions_count_in_strip);
        mMaxMoreRows = getResources().getInteger(R.integer.max_more_suggestions_row);
        mMoreRowHeight = getResources().getDimensionPixelSize(R.dimen.more_suggestions_row_height);
    }

    /** The input view is where the strip sits; the panel opens over it. */
    public void setListener(Listener listener, View inputView) {
        mListener = listener;
    }

    public void setSuggestions(SuggestedWords suggestions) {
        // Dismisses any open panel and hint first, so views from the previous suggestions do not
        // linger.
        clear();
        mSuggestions = suggestions;
        // A punctuation list goes entirely into the strip. Otherwise, with mCountInStrip 3 and 10
        // suggestions, indices 0 to 2 go in the strip and 3 to 9 wait for the panel.
        final int count = suggestions.mIsPunctuationSuggestions
                ? suggestions.size() : Math.min(suggestions.size(), mCountInStrip);
        for (int i = 0; i < count; i++) {
            if (i > 0) inflate(getContext(), R.layout.suggestion_divider, mStrip);
            final TextView word = addWordView(mStrip, i, suggestions.getWord(i));
            // Index 1 holds the auto-correction, and it is highlighted only when it will actually
            // replace the typed word.
            if (i == 1 && suggestions.willAutoCorrect()) {
                word.setTypeface(Typeface.DEFAULT_BOLD);
                word.setTextColor(getResources().getColor(R.color.suggestion_recommended, null));
            }
        }
        mCountShownInStrip = count;
        // The more key appears only when words are left over. It is tagged TAG_MORE, so clicking
        // it opens the panel rather than picking a word.
        if (count < suggestions.size()) {
            inflate(getContext(), R.layout.suggestion_divider, mStrip);
            addWordView(mStrip, TAG_MORE, "\u2026").setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public SuggestedWords getSuggestions() {
        return mSuggestions;
    }

    public void clear() {
        dismissMoreSuggestions();
        mStrip.removeAllViews();
        mHintWord = null;
        mSuggestions = SuggestedWords.EMPTY;
    }

    /** Shows the picked word with the hint to touch it again to add it to the dictionary. */
    public void showAddToDictionaryHint(CharSequence word, String hintHeader) {
        clear();
        // Inflated with no parent, so its layout params are supplied when it is added to the
        // strip.
        final TextView hint = (TextView) inflate(getContext(), R.layout.hint_add_to_dictionary,
                null);
        hint.setText(word + "  " + hintHeader);
        hint.setTag(TAG_HINT);
        hint.setOnClickListener(this);
        mStrip.addView(hint, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A non-null mHintWord is what marks the hint as showing; clear() sets it back to null.
        mHintWord = word.toString();
    }

    public boolean isShowingAddToDictionaryHint() {
        return mHintWord != null;
    }

    /** Removes the hint; false when it was not showing. */
    public boolean dismissAddToDictionaryHint() {
        if (!isShowingAddToDictionaryHint()) return false;
        clear();
        return true;
    }

    /** Sets the room above the strip; returns the height the panel takes in it. */
    public int setMoreSuggestionsHeight(int remainingHeight) {
        mMoreSuggestionsMaxHeight = remainingHeight;
        // For example, 500 px of room with 2 rows of 40 px gives 80.
        return Math.min(remainingHeight, mMaxMoreRows * mMoreRowHeight);
    }

    public boolean isShowingMoreSuggestions() {
        return mMoreSuggestions != null && mMoreSuggestions.isShowing();
    }

    /** Back closes the more-suggestions panel, else the hint; false when neither was open. */
    public boolean handleBack() {
        if (isShowingMoreSuggestions()) {
            dismissMoreSuggestions();
            return true;
        }
        return dismissAddToDictionaryHint();
    }

    private void dismissMoreSuggestions() {
        if (mMoreSuggestions != null) mMoreSuggestions.dismiss();
        // Set to null so that isShowingMoreSuggestions reports false after a dismiss.
        mMoreSuggestions = null;
    }

    private void showMoreSuggestions() {
        final View panel = inflate(getContext(), R.layout.more_suggestions, null);
        final ViewGroup list = (ViewGroup) panel.findViewById(R.id.more_suggestions_view);
        final int first = mCountShownInStrip;
        // Tags keep each word's position in mSuggestions, so onClick picks the right word from the
        // panel too.
        for (int i = first; i < mSuggestions.size(); i++) {
            addWordView(list, i, mSuggestions.getWord(i)).setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            mMoreRowHeight));
        }
        // For example, 10 suggestions with 3 in the strip leave 7; with at most 4 rows the height
        // is 4 rows, capped by the room set earlier.
        final int height = Math.min(mMoreSuggestionsMaxHeight,
                Math.min(mSuggestions.size() - first, mMaxMoreRows) * mMoreRowHeight);
        mMoreSuggestions = new PopupWindow(panel, getWidth(), height);
        final int[] location = new int[2];
        getLocationInWindow(location);
        // Placed so the panel's bottom edge meets the strip's top edge, at the strip's width.
        mMoreSuggestions.showAtLocation(this, Gravity.NO_GRAVITY, location[0],
                location[1] - height);
    }

    private TextView addWordView(ViewGroup parent, int index, CharSequence word) {
        final TextView view = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.suggestion_word, parent, false);
        view.setText(word);
        view.setTag(index);
        view.setOnClickListener(this);
        parent.addView(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Every clickable view gets an Integer tag, either from addWordView or from
        // showAddToDictionaryHint.
        final int index = (Integer) view.getTag();
        if (index == TAG_MORE) {
            if (isShowingMoreSuggestions()) {
                dismissMoreSuggestions();
            } else {
                showMoreSuggestions();
            }
        } else if (index == TAG_HINT) {
            // Read before clear(), because clear() sets mHintWord to null.
            final String word = mHintWord;
            clear();
            if (mListener != null) mListener.addWordToDictionary(word);
        } else if (mListener != null && index < mSuggestions.size()) {
            final CharSequence word = mSuggestions.getWord(index);
            dismissMoreSuggestions();
            mListener.pickSuggestionManually(index, word, NOT_A_TOUCH_COORDINATE,
                    NOT_A_TOUCH_COORDINATE);
        }
    }
}
