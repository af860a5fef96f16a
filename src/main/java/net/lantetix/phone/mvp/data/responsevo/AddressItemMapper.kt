/*
 * Converts a FrCommon001RespVo response into an AddressItemBean holding foreign areas, cities and
 * countries. The public extension calls one private converter per list. Each list converter drops
 * null entries with filterNotNull and maps the rest item by item, and each city also maps its own
 * area list. Required fields are read with !!, so a missing list or field throws
 * NullPointerException instead of giving a partial bean. AddressItemMapper exposes the same
 * conversion as a static method for Java callers.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.AddressItemBean

fun FrCommon001RespVo.toAddressItem(): AddressItemBean {
    val foreignAreas = foreignAreas!!.toForeignAreas()
    val cities = cities!!.toCities()
    val countries = countries!!.toCountries()
    return AddressItemBean(
        foreignAreas,
        cities,
        countries
    )
}

private fun FrCommon001RespVo.CityVo.toCity(): AddressItemBean.City {
    return AddressItemBean.City(
        name!!,
        cityAreas!!.toCityAreasList()
    )
}

private fun List<FrCommon001RespVo.CityVo?>.toCities(): List<AddressItemBean.City> {
    return filterNotNull().map { it.toCity() }
}

private fun FrCommon001RespVo.CityAreasVo.toCityAreas(): AddressItemBean.CityAreas {
    return AddressItemBean.CityAreas(
        name!!,
        zipCode!!
    )
}

/**
 * The area entries are non-null by type, so unlike the other lists no filterNotNull step is
 * applied here.
 */
private fun List<FrCommon001RespVo.CityAreasVo>.toCityAreasList(): List<AddressItemBean.CityAreas> {
    return map { it.toCityAreas() }
}

private fun FrCommon001RespVo.ForeignAreaVo.toForeignArea(): AddressItemBean.ForeignArea {
    return AddressItemBean.ForeignArea(
        id!!,
        name!!
    )
}

private fun List<FrCommon001RespVo.ForeignAreaVo?>.toForeignAreas(): List<AddressItemBean.ForeignArea> {
    return filterNotNull().map { it.toForeignArea() }
}

private fun FrCommon001RespVo.CountryVo.toCountry(): AddressItemBean.Country {
    return AddressItemBean.Country(
        id!!,
        name!!
    )
}

private fun List<FrCommon001RespVo.CountryVo?>.toCountries(): List<AddressItemBean.Country> {
    return filterNotNull().map { it.toCountry() }
}

object AddressItemMapper {
    @JvmStatic
    fun toAddressItem(vo: FrCommon001RespVo): AddressItemBean = vo.toAddressItem()
}
