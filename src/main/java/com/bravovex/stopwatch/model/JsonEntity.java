package com.bravovex.stopwatch.model;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Abstract class for all Json entities.
 */
public abstract class JsonEntity {

    /**
     * Creates an entity instance from the given json string
     *
     * @param json The json string
     * @param type The entity type
     * @return The entity instance
     */
    public static JsonEntity fromJson(String json, Type type) {
        Gson gson = new Gson();
        // Throws ClassCastException if type does not describe a JsonEntity. Gson returns null for
        // null input.
        return gson.fromJson(json, type);
    }

    /**
     * 以给定的名称和子键建立一个键
     *
     * @param plugInName 生成密钥的插入名称
     * @param subKey     子键
     * @param index      索引
     */
    protected String buildKey(String plugInName, String subKey, int index) {
        // Joins the parts as name_subKey_index. decodeJson and encodeJson pass "json" first, so
        // plug-in AJsonEntity at index 0 gives "json_AJsonEntity_0".
        StringBuilder key = new StringBuilder();
        key.append(plugInName);
        key.append("_");
        key.append(subKey);
        key.append("_");
        key.append(String.valueOf(index));

        return key.toString();
    }

    /**
     * 从意图中读取实体
     *
     * @param intent 有实体数据的意图
     * @return json实体
     */
    public JsonEntity loadFromIntent(Intent intent) {
        return loadFromIntentKey(intent, "AJsonEntity", 0);
    }

    /**
     * 从具有给定键名的意图中读取实体
     *
     * @param intent     有实体数据的意图
     * @param plugInName 用于获取数据的插入名
     * @param index      索引
     * @return json实体
     */
    public JsonEntity loadFromIntentKey(Intent intent, String plugInName, int index) {
        JsonEntity entity = null;
        StringBuilder key = new StringBuilder();
        key.append("entity_");
        key.append(plugInName);
        // The intent holds one bundle per plug-in name under "entity_" plus that name. Null is
        // returned when that bundle is missing.
        Bundle bundle = intent.getBundleExtra(key.toString());
        if (bundle != null) {
            entity = decodeEntity(bundle, plugInName, index);
        }

        return entity;
    }

    /**
     * 从bundle读取实体
     *
     * @param savedInstanceState bundle which has the entity data
     * @return json实体
     */
    public JsonEntity loadFromBundle(Bundle savedInstanceState) {
        return decodeEntity(savedInstanceState, "AJsonEntity", 0);
    }

    /**
     * 从bundle读取实体
     *
     * @param savedInstanceState bundle which has the entity data
     * @param plugInName         plug-in name used to get the data
     * @param index              索引
     * @return json实体
     */
    protected abstract JsonEntity decodeEntity(Bundle savedInstanceState, String plugInName, int index);

    protected JsonEntity decodeJson(Bundle savedInstanceState, Type type, String plugInName, int index) {
        String key = buildKey("json", plugInName, index);
        // A missing key yields null here, and Gson then returns null rather than throwing.
        String json = savedInstanceState.getString(key);
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * 将实体写到意图
     *
     * @param intent 将使用实体数据填充的意图
     */
    public void saveToIntent(Intent intent) {
        saveToIntentKey(intent, "AJsonEntity", 0);
    }

    /**
     * 使用指定的键将实体写入意图
     *
     * @param intent     将使用实体数据填充的意图
     * @param plugInName 用于使用实体数据填充意图的键（名称）
     * @param index      索引
     */
    public void saveToIntentKey(Intent intent, String plugInName, int index) {
        StringBuilder key = new StringBuilder();
        key.append("entity_");
        key.append(plugInName);

        // An existing bundle is reused so that entities stored at other indices under this name
        // survive.
        Bundle bundle = intent.getBundleExtra(key.toString());
        if (bundle == null) {
            bundle = new Bundle();
        }

        writeEntity(bundle, plugInName, index);

        // This is needed when the bundle was created above, since it is not yet part of the
        // intent.
        intent.putExtra(key.toString(), bundle);
    }

    /**
     * 将实体写入束
     *
     * @param outState 将使用实体数据填充的bundle
     */
    public void saveToBundle(Bundle outState) {
        writeEntity(outState, "AJsonEntity", 0);
    }

    /**
     * 将实体以json字符串写入给定的bundle
     *
     * @param bundle     写入json字符串的bundle
     * @param type       类对象
     * @param plugInName 生成密钥的插入名称
     * @param index      索引
     */
    protected void encodeJson(Bundle bundle, Type type, String plugInName, int index) {
        Gson gson = new Gson();
        // Serializes with the runtime class, so subclass fields are written.
        String json = gson.toJson(this, type);

        String key = buildKey("json", plugInName, index);
        bundle.putString(key, json);
    }

    /**
     * Writes the entity into a json string
     *
     * @return 对象的json字符串表示
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this, this.getClass());
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Returns the same JSON as toJson. ModStopwatchSession overrides this with its name.
        return gson.toJson(this, this.getClass());
    }

    /**
     * 将实体写入束
     *
     * @param outState   将使用实体数据填充的bundle
     * @param plugInName plug-in name used to set the data
     * @param index      索引
     */
    protected abstract void writeEntity(Bundle outState, String plugInName, int index);
}
