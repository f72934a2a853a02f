package com.draratro.aquacontroller.View.Fragments.Base;

/**
 * What a device screen that edits and sends data provides to BaseFragment.
 */
public interface IBaseFragment {
    void CreateListAdapter() throws CloneNotSupportedException;

    void OnFabClick();

    void SendPostData();

    void ClearTempData();

    void SetFabVisible(int visible);

    boolean onCheckValidResult();
}
