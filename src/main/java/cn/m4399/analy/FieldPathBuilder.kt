package cn.m4399.analy

/** 创建一个字段路径结构 */
class FieldPathBuilder(val strict: Boolean = false) {

    private val fieldPaths = ArrayList<FieldPath>()

    /**
     * 向字段路径结构中添加一个字段.
     *
     * @param fieldPath Json 字段路径，如：data.code
     * @return 自身引用
     */
    fun addField(fieldPath: String): FieldPathBuilder {
        // Paths keep insertion order, and duplicates are not filtered out.
        fieldPaths.add(FieldPath(fieldPath))
        return this
    }
}
