/*
 * Turns a JSON asset of tool definitions into AppTool instances that invoke plain Java methods by
 * reflection. onCreateTools reads the asset, and createReflectiveTool parses each entry into a
 * ParamMeta tree, finds the method by name and arity, and resolves a target object, either this
 * service or a new instance. At call time ReflectiveAppTool converts each JSON argument to the
 * Java type at its declared index, building objects and arrays from nested metadata, and fills the
 * remaining Context parameters with the service. A bad entry drops only its own tool.
 */
package com.lorlarix.apptoolsdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注解驱动的 ToolProvider Service
 *
 * 工作原理：
 *   1. 注解处理器在编译时生成 app_tools.json
 *   2. 本类启动时读取 assets/app_tools.json，按方法签名创建 AppTool
 *   3. 执行时通过 Java 反射调用目标方法，自动做参数类型转换
 *
 * 使用方式：
 *   创建类继承 {@code AnnotatedToolService} 即可，无需手动写 onCreateTools()。
 */
public abstract class AnnotatedToolService extends AppToolProviderService {

    private static final String TAG = "AnnotatedToolService";
    private static final String METADATA_ASSET = "app_tools.json";

    /**
     * Called from AppToolProviderService.onCreate, which keys the returned tools by name, so two
     * definitions sharing a name leave only the later one registered.
     */
    @Override
    protected List<AppTool> onCreateTools() {
        // 1. 加载编译时生成的 JSON 元数据
        String json = loadToolsJson();
        // Null here means the asset could not be opened or read; a readable but empty asset
        // instead fails in the JSONArray parse below, with the same empty result.
        if (json == null) {
            Log.e(TAG, "未找到 " + METADATA_ASSET + "，请确认已添加 apptoolsdk-compiler 注解处理器依赖");
            return Collections.emptyList();
        }

        List<AppTool> tools = new ArrayList<>();
        try {
            // The asset must be a top-level JSON array of objects; an element that is not an
            // object makes getJSONObject throw and discards every tool, including ones already
            // built.
            JSONArray toolDefs = new JSONArray(json);
            for (int i = 0; i < toolDefs.length(); i++) {
                JSONObject toolDef = toolDefs.getJSONObject(i);
                AppTool tool = createReflectiveTool(toolDef);
                if (tool != null) {
                    tools.add(tool);
                }
            }
            Log.i(TAG, "从注解加载了 " + tools.size() + " 个工具");

        } catch (Exception e) {
            Log.e(TAG, "解析 " + METADATA_ASSET + " 失败", e);
            return Collections.emptyList();
        }

        return tools;
    }

    // ====================================================================
    // JSON 元数据读取
    // ====================================================================

    private String loadToolsJson() {
        try {
            InputStream is = getAssets().open(METADATA_ASSET);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "读取 " + METADATA_ASSET + " 失败", e);
            return null;
        }
    }

    // ====================================================================
    // 将单个工具定义创建为 AppTool（反射调用）
    // ====================================================================

    private AppTool createReflectiveTool(JSONObject toolDef) {
        // A missing name, method, class, paramCount or params key, or a class that cannot be
        // loaded, throws into the catch, so only this definition becomes null.
        try {
            String name = toolDef.getString("name");
            String description = resolveDescription(toolDef);
            String methodName = toolDef.getString("method");
            String className = toolDef.getString("class");
            // paramCount is the method's full arity, counting parameters such as Context that have
            // no JSON entry; it later sizes the invoke array.
            int paramCount = toolDef.getInt("paramCount");

            JSONArray jsonParams = toolDef.getJSONArray("params");

            // 解析参数元数据
            List<ParamMeta> paramMetas = new ArrayList<>();
            List<AppParam> toolParams = new ArrayList<>();

            // paramMetas and toolParams are filled in step: the first drives argument conversion
            // at call time, the second goes to the AppTool constructor.
            for (int i = 0; i < jsonParams.length(); i++) {
                JSONObject pDef = jsonParams.getJSONObject(i);
                ParamMeta meta = parseParamMeta(pDef);
                paramMetas.add(meta);
                // Only the top-level type and required flag reach AppParam; object and array
                // params become string params through createAppParam's default branch.
                toolParams.add(createAppParam(meta.name, meta.type,
                        resolveDescription(pDef), meta.required));
            }

            // 获取目标方法
            Class<?> targetClass = Class.forName(className);
            // Matching uses name and arity only, so among overloads with the same arity the first
            // one getDeclaredMethods returns is taken, and that order is unspecified.
            Method method = findMethod(targetClass, methodName, paramCount);
            if (method == null) {
                Log.e(TAG, "未找到方法: " + className + "." + methodName
                        + "(" + paramCount + " params)");
                return null;
            }
            method.setAccessible(true);

            // 获取或创建目标对象实例
            Object target = resolveTargetObject(targetClass);
            if (target == null) {
                Log.e(TAG, "无法创建目标对象: " + className);
                return null;
            }

            return new ReflectiveAppTool(name, description, toolParams,
                    method, target, paramMetas, paramCount);

        } catch (Exception e) {
            Log.e(TAG, "创建工具失败: " + toolDef.optString("name", "?"), e);
            return null;
        }
    }

    /**
     * Builds one node of the parameter tree, recursing through params and items to any depth. A
     * missing index becomes -1, which buildInvokeArgs ignores, so a top-level param without one
     * never reaches the method; nested params use fieldName instead.
     */
    private ParamMeta parseParamMeta(JSONObject pDef) throws Exception {
        ParamMeta meta = new ParamMeta();
        meta.name = pDef.getString("name");
        meta.type = pDef.getString("type");
        // required only feeds the AppParam schema; conversion at call time does not enforce it.
        meta.required = pDef.optBoolean("required", false);
        meta.index = pDef.optInt("index", -1);

        // Optional class / field metadata
        if (pDef.has("class")) {
            meta.className = pDef.getString("class");
        }
        if (pDef.has("field")) {
            meta.fieldName = pDef.getString("field");
        }

        // Nested params
        if (pDef.has("params")) {
            JSONArray nestedArr = pDef.getJSONArray("params");
            meta.nestedParams = new ArrayList<>();
            for (int j = 0; j < nestedArr.length(); j++) {
                meta.nestedParams.add(parseParamMeta(nestedArr.getJSONObject(j)));
            }
        }

        // Array items descriptor
        if (pDef.has("items")) {
            // Only deserializeArray reads items; an array param without it converts to null.
            meta.itemsMeta = parseItemsMeta(pDef.getJSONObject("items"));
        }

        return meta;
    }

    /**
     * Element descriptors carry no name, index or field, only the element type and, for objects,
     * the class and field metadata parsed with parseParamMeta.
     */
    private ItemsMeta parseItemsMeta(JSONObject itemsDef) throws Exception {
        ItemsMeta items = new ItemsMeta();
        items.type = itemsDef.getString("type");
        if (itemsDef.has("class")) {
            items.className = itemsDef.getString("class");
        }
        if (itemsDef.has("params")) {
            JSONArray paramsArr = itemsDef.getJSONArray("params");
            items.nestedParams = new ArrayList<>();
            for (int i = 0; i < paramsArr.length(); i++) {
                items.nestedParams.add(parseParamMeta(paramsArr.getJSONObject(i)));
            }
        }
        return items;
    }

    // ====================================================================
    // 多语言描述解析
    // ====================================================================

    private String resolveDescription(JSONObject def) {
        // Falls back in order: the device language, then zh, then the first key the iterator
        // yields, then the flat description, then an empty string. Example: descriptions with zh
        // and en on a device set to fr return the zh text.
        JSONObject descriptions = def.optJSONObject("descriptions");
        if (descriptions != null) {
            // getLanguage gives a bare language code without region, so description keys must be
            // bare codes to match.
            String lang = Locale.getDefault().getLanguage();
            if (descriptions.has(lang)) {
                return descriptions.optString(lang);
            }
            if (descriptions.has("zh")) {
                return descriptions.optString("zh");
            }
            // 取第一个可用语言
            Iterator<String> keys = descriptions.keys();
            if (keys.hasNext()) {
                return descriptions.optString(keys.next());
            }
        }
        return def.optString("description", "");
    }

    // ====================================================================
    // 反射辅助
    // ====================================================================

    private Method findMethod(Class<?> clazz, String name, int paramCount) {
        // Declared methods include private ones; the search then climbs superclasses, stopping
        // before Object, and never looks at interfaces.
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == paramCount) {
                return m;
            }
        }
        // 继承链上找
        Class<?> superClass = clazz.getSuperclass();
        if (superClass != null && superClass != Object.class) {
            return findMethod(superClass, name, paramCount);
        }
        return null;
    }

    /**
     * 获取或创建目标对象实例
     * - 如果当前 Service 就是该类的实例，返回 this
     * - 否则尝试无参构造 / 传入 Context 构造
     */
    private Object resolveTargetObject(Class<?> targetClass) {
        // 当前 Service 是该类的实例时，返回 this 即可
        if (targetClass.isAssignableFrom(getClass())) {
            // Returning this lets methods declared on the service subclass run on the live bound
            // service rather than on a separate copy.
            return this;
        }

        // 尝试创建新实例
        try {
            // The no-argument constructor is tried first; only if it is missing, inaccessible or
            // throws is a Context constructor tried with this service.
            return targetClass.getDeclaredConstructor().newInstance();
        } catch (Exception e1) {
            try {
                return targetClass.getDeclaredConstructor(Context.class).newInstance(this);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    private AppParam createAppParam(String name, String type, String desc, boolean required) {
        // Maps the metadata type to the matching factory; any other type, including object and
        // array, becomes a string param that keeps the required flag.
        switch (type) {
            case "string":
                return required ? AppParam.string(name, desc, true) : AppParam.string(name, desc);
            case "number":
                return required ? AppParam.number(name, desc, true) : AppParam.number(name, desc);
            case "integer":
                return required ? AppParam.integer(name, desc, true) : AppParam.integer(name, desc);
            case "boolean":
                return required ? AppParam.bool(name, desc, true) : AppParam.bool(name, desc);
            default:
                return AppParam.string(name, desc, required);
        }
    }

    // ====================================================================
    // 反射工具类
    // ====================================================================

    /**
     * 通过 Java 反射调用注解方法的工具
     */
    private class ReflectiveAppTool extends AppTool {
        private final Method method;
        private final Object target;
        private final List<ParamMeta> paramMetas;
        /**
         * Equals the length of the method's parameter types, since findMethod matched on it, so
         * every slot below it has a parameter type.
         */
        private final int paramCount;

        ReflectiveAppTool(String name, String description, List<AppParam> parameters,
                          Method method, Object target,
                          List<ParamMeta> paramMetas, int paramCount) {
            super(name, description, parameters);
            this.method = method;
            this.target = target;
            this.paramMetas = paramMetas;
            this.paramCount = paramCount;
        }

        @Override
        public AppResult execute(ToolArgs args) {
            try {
                // 构建方法参数数组
                Object[] invokeArgs = buildInvokeArgs(args);

                // 反射调用
                Object result = method.invoke(target, invokeArgs);

                // Any other return, including null from a void method, is reported as an error
                // even though the method body completed.
                if (result instanceof AppResult) {
                    return (AppResult) result;
                }

                // 非 AppResult 返回类型的兜底
                return AppResult.error("方法返回类型不是 AppResult");

            } catch (Exception e) {
                Log.e(TAG, "反射调用 " + method.getName() + " 失败", e);
                // Exceptions thrown by the target method arrive wrapped in
                // InvocationTargetException, so the cause's message is reported instead of the
                // wrapper's.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                return AppResult.error("执行异常: " + cause.getMessage());
            }
        }

        /**
         * Fills arguments in two passes. Example: for a method taking (Context ctx, String q) with
         * one param meta at index 1, the first pass sets slot 1 from args and the second puts this
         * service into slot 0.
         */
        private Object[] buildInvokeArgs(ToolArgs args) {
            Object[] invokeArgs = new Object[paramCount];
            Class<?>[] paramTypes = method.getParameterTypes();

            // 标记已赋值的索引
            boolean[] filled = new boolean[paramCount];

            // 第一遍：按 index 填充 AppParam 映射的参数
            for (ParamMeta meta : paramMetas) {
                // Indices of -1 or at least paramCount are ignored, leaving that slot to the
                // injection pass.
                if (meta.index >= 0 && meta.index < paramCount) {
                    filled[meta.index] = true;
                    invokeArgs[meta.index] = extractValue(args, meta, paramTypes[meta.index]);
                }
            }

            // 第二遍：注入 Context 或其他特殊类型参数
            for (int i = 0; i < paramCount; i++) {
                // Slots still unfilled and not Context-typed become null; a primitive parameter
                // left null, or given null for a missing argument, makes invoke throw, which
                // execute reports as an error.
                if (!filled[i]) {
                    invokeArgs[i] = injectParam(paramTypes[i]);
                }
            }

            return invokeArgs;
        }

        /**
         * 根据 ParamMeta 从 ToolArgs 提取值并转为目标 Java 类型
         */
        private Object extractValue(ToolArgs args, ParamMeta meta, Class<?> targetType) {
            if (!args.has(meta.name)) return null; // 可选参数没传 → null

            switch (meta.type) {
                case "string":
                    return args.string(meta.name);
                case "integer":
                    // The Java parameter type chooses Long or Integer, since invoke cannot pass an
                    // Integer to a Long parameter.
                    if (targetType == long.class || targetType == Long.class) {
                        return args.longValue(meta.name);
                    }
                    return args.integer(meta.name);
                case "number":
                    // The Double is narrowed for float and Float parameters, which would not
                    // accept a Double; precision beyond float is lost.
                    if (targetType == float.class || targetType == Float.class) {
                        Double d = args.number(meta.name);
                        return d != null ? d.floatValue() : null;
                    }
                    return args.number(meta.name);
                case "boolean":
                    return args.bool(meta.name);
                case "object":
                    // ToolArgs.object returns null for a non-object value, which deserializeObject
                    // turns into a null argument.
                    return deserializeObject(args.object(meta.name), meta);
                case "array":
                    return deserializeArray(args.array(meta.name), meta, targetType);
                default:
                    return args.string(meta.name); // 兜底转 String
            }
        }

        /**
         * 将 JSONObject 按 ParamMeta 指定的 Java 类反序列化为对象实例
         */
        private Object deserializeObject(JSONObject jsonObj, ParamMeta meta) {
            // The class needs an accessible no-argument constructor; otherwise the failure is
            // logged and the whole object becomes null.
            if (jsonObj == null || meta.className == null || meta.nestedParams == null) {
                return null;
            }
            try {
                Class<?> clazz = Class.forName(meta.className);
                Object instance = clazz.getDeclaredConstructor().newInstance();

                for (ParamMeta nested : meta.nestedParams) {
                    if (nested.fieldName == null) continue;
                    if (!jsonObj.has(nested.name)) continue;

                    // Searches superclasses as well, so inherited fields can be filled; entries
                    // skipped above keep whatever the constructor set.
                    Field field = findField(clazz, nested.fieldName);
                    if (field == null) {
                        Log.w(TAG, "未找到字段: " + clazz.getSimpleName() + "." + nested.fieldName);
                        continue;
                    }
                    field.setAccessible(true);

                    Object value = extractFieldValue(jsonObj, nested, field.getType());
                    // Null values, from JSON null or a nested object that failed, are skipped; a
                    // value whose type does not fit the field makes set throw, which discards the
                    // whole object.
                    if (value != null) {
                        field.set(instance, value);
                    }
                }
                return instance;
            } catch (Exception e) {
                Log.e(TAG, "反序列化对象失败: " + meta.className, e);
                return null;
            }
        }

        /**
         * 从 JSON 对象中按 ParamMeta 提取字段值
         */
        private Object extractFieldValue(JSONObject json, ParamMeta meta, Class<?> fieldType) {
            if (!json.has(meta.name) || json.isNull(meta.name)) return null;

            switch (meta.type) {
                case "string":
                    return json.optString(meta.name, null);
                case "integer":
                    if (fieldType == long.class || fieldType == Long.class) {
                        return json.optLong(meta.name);
                    }
                    return json.optInt(meta.name);
                case "number":
                    if (fieldType == float.class || fieldType == Float.class) {
                        // optDouble yields NaN for a non-numeric value, and the cast narrows it
                        // for float fields; likewise optInt above yields 0 instead of failing.
                        return (float) json.optDouble(meta.name);
                    }
                    return json.optDouble(meta.name);
                case "boolean":
                    return json.optBoolean(meta.name);
                case "object":
                    return deserializeObject(json.optJSONObject(meta.name), meta);
                case "array":
                    return deserializeArray(json.optJSONArray(meta.name), meta, fieldType);
                default:
                    return json.optString(meta.name, null);
            }
        }

        /**
         * 将 JSONArray 按 ParamMeta.itemsMeta 反序列化为 List 或数组
         */
        private Object deserializeArray(JSONArray jsonArr, ParamMeta meta, Class<?> fieldType) {
            // Elements that convert to null are dropped, so the result can be shorter than the
            // JSON array.
            if (jsonArr == null || meta.itemsMeta == null) return null;

            List<Object> list = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                Object item = deserializeArrayElement(jsonArr, i, meta.itemsMeta);
                if (item != null) list.add(item);
            }

            // 字段类型是数组 → 转为 T[] 数组
            if (fieldType.isArray()) {
                Class<?> componentType = fieldType.getComponentType();
                Object arrayObj = Array.newInstance(
                        componentType, list.size());
                for (int i = 0; i < list.size(); i++) {
                    // Array.set unwraps into primitive arrays with widening; integer items are
                    // Integer and number items are Double, so a number array fits double[] but not
                    // float[], and a mismatch throws to the nearest enclosing catch.
                    Array.set(arrayObj, i, list.get(i));
                }
                return arrayObj;
            }
            return list;
        }

        /**
         * 反序列化数组中的单个元素
         */
        private Object deserializeArrayElement(JSONArray jsonArr, int index, ItemsMeta itemsMeta) {
            // Scalar elements use opt getters, so a mismatched element becomes the getter's
            // default (0 for integer, NaN for number, false for boolean) and is kept; only object
            // elements can come back null.
            try {
                switch (itemsMeta.type) {
                    case "string":
                        return jsonArr.optString(index);
                    case "integer":
                        return jsonArr.optInt(index);
                    case "number":
                        return jsonArr.optDouble(index);
                    case "boolean":
                        return jsonArr.optBoolean(index);
                    case "object":
                        JSONObject item = jsonArr.optJSONObject(index);
                        if (item == null) return null;
                        if (itemsMeta.className == null || itemsMeta.nestedParams == null) return null;
                        // 构造临时 ParamMeta 以复用 deserializeObject 逻辑
                        ParamMeta tempMeta = new ParamMeta();
                        tempMeta.name = "";
                        tempMeta.type = "object";
                        tempMeta.index = -1;
                        tempMeta.className = itemsMeta.className;
                        tempMeta.nestedParams = itemsMeta.nestedParams;
                        return deserializeObject(item, tempMeta);
                    default:
                        return jsonArr.optString(index);
                }
            } catch (Exception e) {
                Log.w(TAG, "反序列化数组元素失败: index=" + index, e);
                return null;
            }
        }

        /**
         * 向上查找字段（含父类）
         */
        private Field findField(Class<?> clazz, String fieldName) {
            // Walks up the superclass chain so inherited private fields are found, stopping before
            // Object.
            while (clazz != null && clazz != Object.class) {
                try {
                    return clazz.getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }
            }
            return null;
        }

        /**
         * 注入特殊参数（如 Context）
         */
        private Object injectParam(Class<?> paramType) {
            // Context → 注入当前 Service 实例
            if (Context.class.isAssignableFrom(paramType)) {
                // Matches any parameter declared as Context or a subtype; a subtype the service
                // does not extend, such as Activity, then makes invoke throw.
                return AnnotatedToolService.this;
            }
            // 其他类型不做注入
            return null;
        }
    }

    // ====================================================================
    // 参数元数据结构
    // ====================================================================

    private static class ParamMeta {
        String name;
        String type;
        boolean required;
        /**
         * Position in the target method's parameter list, or -1 when the definition had none.
         */
        int index;
        String className;             // "object" 类型时指定构造目标
        String fieldName;             // 映射到对象字段的名
        List<ParamMeta> nestedParams; // 嵌套属性
        ItemsMeta itemsMeta;          // array 类型元素描述
    }

    private static class ItemsMeta {
        String type;                  // "string" | "integer" | "number" | "boolean" | "object"
        String className;             // object 时指定构造目标
        List<ParamMeta> nestedParams; // object 元素的嵌套属性
    }
}
