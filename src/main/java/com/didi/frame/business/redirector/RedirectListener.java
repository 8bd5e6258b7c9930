package com.didi.frame.business.redirector;

import com.didi.common.ui.fragment.SlideFragment;

/**
 * 页面跳转监听, called before RedirectEngine leaves a page
 */
public interface RedirectListener {

    void redirecting(Class<? extends SlideFragment> fromClass, Class<? extends SlideFragment> toClass,
            Index fromIndex, Index toIndex);
}
