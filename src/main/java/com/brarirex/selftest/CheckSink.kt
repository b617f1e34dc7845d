/*
 * Records pass, fail and skip results for one group and stamps each CheckResult with the group
 * name given at construction; eq and isTrue choose pass or fail from an equality test or a
 * condition.
 */
package com.brarirex.selftest

/** گردآورندهٔ نتایج یک گروه. */
class CheckSink(private val group: String) {
    private val mutableResults = mutableListOf<CheckResult>()
    /**
     * Returns the backing list itself under a read-only type, so callers see results added later.
     */
    val results: List<CheckResult> get() = mutableResults

    fun pass(name: String, detail: String = "") {
        mutableResults += CheckResult(group, name, CheckStatus.PASS, detail)
    }

    fun fail(name: String, detail: String) {
        mutableResults += CheckResult(group, name, CheckStatus.FAIL, detail)
    }

    fun skip(name: String, detail: String) {
        mutableResults += CheckResult(group, name, CheckStatus.SKIP, detail)
    }

    /** مساوی بودن + ثبت جزئیات انتظار در صورت شکست. */
    fun eq(name: String, expected: Any?, actual: Any?, note: String = "") {
        if (expected == actual) {
            // A blank note makes the detail "= " plus the actual value, for example "= 5".
            pass(name, note.ifBlank { "= $actual" })
        } else {
            fail(name, "انتظار: $expected — دیده شد: $actual")
        }
    }

    fun isTrue(name: String, condition: Boolean, failDetail: String, passDetail: String = "") {
        if (condition) pass(name, passDetail) else fail(name, failDetail)
    }
}
