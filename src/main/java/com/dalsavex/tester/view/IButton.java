package com.dalsavex.tester.view;

/**
 * 按钮.
 */
public interface IButton {

    /**
     * 按下/抬起设定.
     *
     * @param value true为按下,false为抬起.
     */
    void press(boolean value);
}
