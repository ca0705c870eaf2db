package com.renvevik.android.fragment;

/**
 * 充值中心碎片的基类
 */
public class AbRechargeFragment extends BaseFragment {

}
