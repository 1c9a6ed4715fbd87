/*
 * Generic tree node with a key, folder flag, depth, optional data and children; each query
 * recurses down from the node it is called on. Parent links are transient, so a tree restored from
 * serialized form needs recover() on its root before getPath() can climb it.
 */
package org.mozilla.focus.bookmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Node<T> {
    public T data = null;
    public String key = null;
    public String subKey;
    public boolean isFolder = false;
    public int level;
    public List<Node<T>> children = new ArrayList<>();
    /**
     * Not serialized, and addChild leaves it unset; set it with setParent or recover().
     */
    private transient Node<T> parent;

    public Node(String key, int level, boolean isFolder, T data) {
        this.key = key;
        this.isFolder = isFolder;
        this.level = level;
        this.data = data;
    }

    public void addChild(Node<T> child) {
        children.add(child);
    }

    public T getData() {
        return this.data;
    }

    /**
     * Finds the node by equals, which is identity here; a node not among children makes indexOf
     * return -1 and get throw.
     */
    public Node<T> getChild(Node<T> node) {
        return children.get(children.indexOf(node));
    }

    public Node<T> getParent() {
        return this.parent;
    }

    public void setParent(Node<T> node) {
        this.parent = node;
    }

    /**
     * Removes every descendant whose key matches ignoring case, with its whole subtree; this
     * node's own key is not checked.
     */
    public void remove(String key) {
        Iterator<Node<T>> iterator = this.children.iterator();
        while (iterator.hasNext()) {
            Node<T> node = iterator.next();
            if (node.key.equalsIgnoreCase(key)) {// 是要删除的目标
                iterator.remove();
            } else
                node.remove(key);
        }
    }

    /**
     * Recursion enters folder children only, so folders beneath a non-folder child are not
     * returned.
     */
    public ArrayList<Node<T>> getFolders() {
        ArrayList<Node<T>> arrayList = new ArrayList<>();
        if (isFolder) // 如果是目录
            arrayList.add(this);
        for (Node<T> node : children) {
            if (node.isFolder)
                arrayList.addAll(node.getFolders());
        }
        return arrayList;
    }


    public void recover() {
        for (Node<T> node : children) {
            node.parent = this;
            node.recover();
        }
    }

    /**
     * Example: folder B under folder A gives [B, A], nearest first; a non-folder gives an empty
     * list, and the climb stops at the first non-folder ancestor.
     */
    public ArrayList<String> getPath() {
        ArrayList<String> arrayList = new ArrayList<>();
        if (isFolder) {
            arrayList.add(key);
            if (this.parent != null)
                arrayList.addAll(this.parent.getPath());
        }
        return arrayList;
    }

    /**
     * Counts the non-folder nodes in this subtree, this node included.
     */
    public int getChildDataCount() {
        int count = 0;
        if (!this.isFolder)// 不是目录则放入
            count++;
        for (Node<T> node : children) {
            count += node.getChildDataCount();
        }
        return count;
    }

    /**
     * Maps every key in the subtree to itself, so duplicate keys collapse into one entry.
     */
    public HashMap<String, String> getAllData() {
        HashMap<String, String> map = new HashMap<>();
        map.put(this.key, this.key);
        for (Node<T> node : children) {
            map.putAll(node.getAllData());
        }
        return map;
    }
}
