/*
 * Shortens a province and city pair into one display label by stripping suffixes or mapping full
 * region names; the city is dropped for the listed municipalities and special regions. For
 * example, convert("广东省", "广州市") gives "广东 广州".
 */
package com.drarara.record.ui

class LocationConverter {
    private fun convertProvince(province: String): String {
        return when {
            province.endsWith("市") -> province.removeSuffix("市")
            province.endsWith("省") -> province.removeSuffix("省")
            province == "新疆维吾尔自治区" -> {
                "新疆"
            }
            province == "西藏自治区" -> {
                "西藏"
            }
            province == "广西壮族自治区" -> {
                "广西"
            }
            province == "内蒙古自治区" -> {
                "内蒙古"
            }
            province == "宁夏回族自治区" -> {
                "宁夏"
            }
            province == "澳门特别行政区" -> {
                "澳门"
            }
            province == "香港特别行政区" -> {
                "香港"
            }
            else -> province
        }
    }

    private fun convertCity(city: String): String {
        return when {
            // These exact matches must come before the suffix rule, or "北京市" would become "北京" and
            // the label would read "北京 北京".
            city == "北京市" -> ""
            city == "天津市" -> ""
            city == "重庆市" -> ""
            city == "上海市" -> ""
            city == "澳门特别行政区" -> ""
            city == "香港特别行政区" -> ""
            city.endsWith("市") -> city.removeSuffix("市")
            else -> city
        }
    }

    fun convert(province: String, city: String): String {
        val convertedProvince = convertProvince(province)
        val convertedCity = convertCity(city)
        // An empty city, whether blanked above or passed in empty, yields just the province with
        // no trailing space.
        return if (convertedCity.isNotEmpty()) {
            "$convertedProvince $convertedCity"
        } else {
            convertedProvince
        }
    }
}
