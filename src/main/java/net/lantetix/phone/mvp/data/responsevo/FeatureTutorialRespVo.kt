/*
 * Holds tutorial sections parsed from JSON, each with a title and a list of tips. Getters replace
 * null with empty text, empty lists or -1.
 */
package net.lantetix.phone.mvp.data.responsevo

class FeatureTutorialRespVo {

    var sections: List<FeatureTutorialRespVo.Section>? = null
        get() = field ?: emptyList()

    class Section {

        var title: String? = null
            get() = field ?: ""

        var tips: List<FeatureTutorialRespVo.Section.Tip>? = null
            get() = field ?: emptyList()

        class Tip {

            var title: String? = null
                get() = field ?: ""

            // A missing type reads as -1, not 0 as in the other numeric fields here.
            var type: Int? = null
                get() = field ?: -1

            var data: String? = null
                get() = field ?: ""

        }

    }

}
