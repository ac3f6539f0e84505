/*
 * Fixed-capacity stack of named elements kept in an array, where top holds the index of the
 * highest filled slot and is -1 when the stack is empty. push and pop move top and throw
 * RuntimeException when the stack is full or empty. get and resetIndex give positional access, so
 * callers can read any level or cut the stack back.
 */
package com.eltator.gamesdk.internal.user.stack;

import android.util.Log;

import com.eltator.gamesdk.utils.TwLogUtils;

/**
 * 堆栈
 */
public class ViewStack {
    private int maxSize; // 栈的大小
    private Object[] stackArray; // 存储数据的数组
    private int top; // 栈顶

    public ViewStack(int length) {
        this.maxSize = length;
        // With length 3 the stack holds three elements, and a fourth push throws.
        stackArray = new Object[this.maxSize]; // 比如length为3，则数组的长度为3，下标值为0-2
        top = -1; // 栈顶初始为-1
    }

    public <T> void push(Element<T> value) { // 压栈
        if (isFull()) { // 判断栈是否为满
            throw new RuntimeException("栈满！不能插入！");
        }
        top++;
        stackArray[top] = value; // 栈顶指针右移，并赋值。
    }

    public <T> Element<T> pop() { // 出栈
        Element<T> temp;
        if (isEmpty()) { // 判断栈是否为空
            throw new RuntimeException("栈空！没有元素可取！");
        }
        TwLogUtils.i("ViewStack:" + top);
        temp = (Element<T>) stackArray[top]; // 取出值后让top指针左移
        // The popped slot is not cleared, so get can still read it until a later push overwrites
        // it.
        top--;
        return temp;
    }

    public <T> Element<T> peek() { // 查看栈顶元素
        return (Element<T>) stackArray[top];
    }

    public boolean isEmpty() { // 判断栈是否为空
        return (top == -1);
    }

    public boolean isFull() { // 判断栈是否为满
        return (top == maxSize - 1);
    }

    public int len() { // 返回栈顶索引（空栈为-1）
        return top;
    }

    public boolean resetIndex(int index) {
        // Only lowers or keeps top: e.g. with top 4, index 1 keeps the elements at 0 and 1, and
        // index -1 empties the stack.
        if (index > len()) {
            Log.w(getClass().getSimpleName(), "索引越界，无法重置");
            return false;
        }
        this.top = index;
        return true;
    }

    public <T> Element<T> get(int index) {
        return (Element<T>) stackArray[index];
    }

    /**
     * 元素
     *
     * @param <T>
     */
    public static class Element<T> {
        private String name;
        private T t;

        public Element(String name, T t) {
            this.name = name;
            this.t = t;
        }

        public void setName(String name) {
            this.name = name;
        }


        public String getName() {
            return name;
        }

        public T getT() {
            return t;
        }
    }
}
