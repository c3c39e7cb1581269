/*
 * Keeps one fragment back stack per index, plus a route history of the stack indices visited. add
 * pushes onto a stack and makes that stack current. popStack pops a fragment from the current
 * stack, or, when only one fragment is left, steps the route back to the previous stack and leaves
 * that fragment in place. canRemove and canPopStack report whether such a pop has anything to
 * undo. Indices must lie in 0..stackSize-1, since any other index finds no stack and fails with
 * NullPointerException.
 */
package ru.valvonex.tools;

import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Stack;

import ru.valvonex.utils.ArrayUtils;

public final class FragmentStack {
    private static final boolean DEBUG = false;

    /**
     * Stacks are created up front for indices 0..stackSize-1 and never added later.
     */
    private final SparseArray<Stack<Fragment>> mFragments = new SparseArray<>();
    /**
     * Stack indices in visiting order, with the top as the current one. An index never appears
     * twice in a row but can recur, as in [0, 2, 0].
     */
    private final Stack<Integer> mRouteHistory = new Stack<>();

    public FragmentStack(final int stackSize) {
        for (int i = 0; i < stackSize; i++) {
            mFragments.put(i, new Stack<>());
        }
    }

    public int getCurrentStackIndex() {
        if (DEBUG) log("getCurrentStackIndex");
        // With no history, stack 0 counts as current.
        return mRouteHistory.size() > 0 ? mRouteHistory.peek() : 0;
    }

    public void setCurrentStackIndex(int stackIndex) {
        if (DEBUG) log("setCurrentStackIndex ["+stackIndex+"]");
        // peek() returns an Integer that is compared with the int by value, so only a change of
        // stack extends the history. From [0], setting 2 gives [0, 2], and setting 2 again changes
        // nothing.
        if (mRouteHistory.size() <= 0 || mRouteHistory.peek() != stackIndex) {
            mRouteHistory.add(stackIndex);
        }
    }

    public Fragment getCurrent() {
        if (mRouteHistory.size() > 0) {
            final Stack<Fragment> stack = mFragments.get(mRouteHistory.peek());
            if (stack.size() > 0) {
                return stack.peek();
            }
        }
        if (DEBUG) log("getCurrent");
        return null;
    }

    /**
     * Добавлет фрагмент в стэк
     *
     * @param stackIndex - сквозной индекс стэка
     */
    public void add(int stackIndex, final Fragment fragment) {
        if (DEBUG) log("add Index ["+stackIndex+"]  Fragment ["+fragment+"]");
        mFragments.get(stackIndex).push(fragment);
        setCurrentStackIndex(stackIndex);
    }

    /**
     * Needs a non-empty route history, otherwise peek throws EmptyStackException. Example: route
     * [0, 2] with one fragment in stack 2 becomes route [0], and stack 2 keeps its fragment. With
     * two fragments in stack 2, the top one is popped and the route stays the same.
     */
    public void popStack() {
        final int stackIndex = mRouteHistory.peek();
        if (mFragments.get(stackIndex).size() == 1) {
            mRouteHistory.pop();
        } else {
            mFragments.get(stackIndex).pop();
        }
        if (DEBUG) log("popStack, popIndex ["+stackIndex+"]");
    }

    public boolean hasFragmentsInStack(int index) {
        if (DEBUG) log("hasFragmentsInStack index ["+index+"]");
        return !mFragments.get(index).empty();
    }

    @Nullable
    public Fragment getLastInStack(int index) {
        if (DEBUG) log("getLastInStack index ["+index+"]");
        return mFragments.get(index).empty() ? null : mFragments.get(index).peek();
    }

    @NonNull
    public Fragment[] getAllInStack(int index) {
        if (DEBUG) log("getAllInStack index ["+index+"]");
        return ArrayUtils.toArray(mFragments.get(index), Fragment.class);
    }

    public void clearStack(int index) {
        if (DEBUG) log("clearStack index ["+index+"]");
        mFragments.get(index).clear();
    }

    public void clearRouteHistory() {
        if (DEBUG) log("clearRouteHistory");
        mRouteHistory.clear();
    }

    /**
     * Если в текущем стэке больше одного фрагмента
     */
    public boolean canRemove() {
        return getStackSize(getCurrentStackIndex()) > 1;
    }

    /**
     * Когда в истории переходов больше одного стэка или
     * в первом стэке больше одного фрагмента
     */
    public boolean canPopStack() {
        // firstElement is the bottom of the history, which is also the current stack when the
        // history has a single entry.
        return (mRouteHistory.size() > 1) || (mRouteHistory.size() > 0 && (mFragments.get(mRouteHistory.firstElement()).size() > 1));
    }

    public int getRouteSize() {
        return mRouteHistory.size();
    }

    public int getStackSize(int index) {
        return mFragments.get(index).size();
    }

    /**
     * Writes the route and every stack to logcat. It is called only when DEBUG is true.
     */
    private void log(String msg) {
        StringBuilder buildingBlock = new StringBuilder("\n" + msg);
        buildingBlock.append(" route: ").append(mRouteHistory.toString()).append("\n");
        for (int i = 0; i < mFragments.size(); i++) {
            buildingBlock.append("Stack ").append(i).append(": ").append(mFragments.get(i).toString()).append("\n");
        }
        buildingBlock.append("\n").append("----------------------");
        Log.d("STACK_LOG", buildingBlock.toString());
    }
}
