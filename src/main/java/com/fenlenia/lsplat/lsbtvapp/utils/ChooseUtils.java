package com.fenlenia.lsplat.lsbtvapp.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chosen positions of a list of maxLength rows, kept in ascending order. Every change is
 * reported to the listener, with whether all rows are now chosen.
 */
public class ChooseUtils {

    private final ArrayList<Integer> choosePosition = new ArrayList<>();
    private int maxLength = 0;
    private ChooseChangedListener listener;

    public interface ChooseChangedListener {
        void onChooseChanged();

        void onAllChoose(boolean isAll);
    }

    public void setListener(ChooseChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Positions at or past the new length are dropped.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = Math.max(0, maxLength);
        boolean changed = false;
        for (int i = choosePosition.size() - 1; i >= 0; i--) {
            if (choosePosition.get(i) >= this.maxLength) {
                choosePosition.remove(i);
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /**
     * Chooses the position, or unchooses it when it is already chosen.
     */
    public void action(int position) {
        if (isChoose(position)) {
            choosePosition.remove(Integer.valueOf(position));
            notifyChanged();
        } else {
            add(position);
        }
    }

    /**
     * Negative positions, or ones already chosen, are ignored. The length bounds only choosing all
     * (the message list sets it only then), not a single choice.
     */
    public void add(int position) {
        if (position < 0 || isChoose(position)) {
            return;
        }
        int index = Collections.binarySearch(choosePosition, position);
        choosePosition.add(-index - 1, position);
        notifyChanged();
    }

    public boolean isChoose(int position) {
        return choosePosition.contains(position);
    }

    public boolean isAllChoose() {
        return maxLength > 0 && choosePosition.size() == maxLength;
    }

    public void toChooseAll() {
        choosePosition.clear();
        for (int i = 0; i < maxLength; i++) {
            choosePosition.add(i);
        }
        notifyChanged();
    }

    public void clearChoose() {
        choosePosition.clear();
        notifyChanged();
    }

    public List<Integer> getChoosePosition() {
        return choosePosition;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onChooseChanged();
            listener.onAllChoose(isAllChoose());
        }
    }
}
