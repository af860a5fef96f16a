/*
 * Holds address data (foreign areas, cities with their areas and zip codes, and countries) and
 * passes it between Android components as a Parcelable. Each type writes its fields to a Parcel in
 * a fixed order and reads them back in that same order through a Parcel constructor, which its
 * static CREATOR calls. Lookup helpers turn a name or id into a list position. The name lists keep
 * the order of their source lists, so a position from a lookup selects the same entry in the
 * matching names list.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class AddressItemBean(
        var foreignAreas: List<ForeignArea>,
        var cities: List<City>,
        var countries: List<Country>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressItemBean> = AddressItemBeanCreator()
        const val COUNTRY_ID_TAIWAN = 1
    }

    /**
     * Reads the three lists in the exact order writeToParcel writes them; the !! turns a null list
     * read from the parcel into a NullPointerException instead of a half-built bean.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(ForeignArea.CREATOR)!!,
        parcel.createTypedArrayList(City.CREATOR)!!,
        parcel.createTypedArrayList(Country.CREATOR)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(foreignAreas)
        parcel.writeTypedList(cities)
        parcel.writeTypedList(countries)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class City(
            var name: String,
            var cityAreas: List<CityAreas>
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<City> = CityCreator()
        }

        /**
         * Reads the name and then the area list, the same order writeToParcel uses below; swapping
         * either side would misread every later field.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.createTypedArrayList(CityAreas.CREATOR)!!)

        /**
         * Keeps the order of cityAreas, so an index returned by findCityAreaIndex selects the same
         * entry in this list.
         */
        val cityAreaNames: List<String>
            get() = cityAreas.map { it.name }

        /**
         * Returns the position of the first area whose name matches. A null
         * or empty name, or no match, gives defaultIndex.
         */
        fun findCityAreaIndex(name: String?, defaultIndex: Int): Int {
            if (TextUtils.isEmpty(name)) {
                return defaultIndex
            }

            for ((index, cityArea) in cityAreas.withIndex()) {
                if (cityArea.name == name) {
                    return index
                }
            }

            return defaultIndex
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeTypedList(cityAreas)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * createFromParcel and newArray only forward to fromParcel and newItemArray; newArray
         * returns an array of nulls of the requested size.
         */
        class CityCreator : Parcelable.Creator<City> {
            override fun createFromParcel(parcel: Parcel): City = fromParcel(parcel)

            override fun newArray(size: Int): Array<City?> = newItemArray(size)

            fun fromParcel(parcel: Parcel): City = City(parcel)

            fun newItemArray(size: Int): Array<City?> = arrayOfNulls(size)
        }
    }

    data class CityAreas(
            var name: String,
            var zipCode: String
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CityAreas> = CityAreasCreator()
        }

        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(zipCode)
        }

        override fun describeContents(): Int {
            return 0
        }

        class CityAreasCreator : Parcelable.Creator<CityAreas> {
            override fun createFromParcel(parcel: Parcel): CityAreas = fromParcel(parcel)

            override fun newArray(size: Int): Array<CityAreas?> = newItemArray(size)

            fun fromParcel(parcel: Parcel): CityAreas = CityAreas(parcel)

            fun newItemArray(size: Int): Array<CityAreas?> = arrayOfNulls(size)
        }
    }

    data class ForeignArea(
            var id: Int,
            var name: String
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ForeignArea> = ForeignAreaCreator()
        }

        /**
         * Reads an Int and then a String, matching writeToParcel; Country below uses the same
         * layout.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        class ForeignAreaCreator : Parcelable.Creator<ForeignArea> {
            override fun createFromParcel(parcel: Parcel): ForeignArea = fromParcel(parcel)

            override fun newArray(size: Int): Array<ForeignArea?> = newItemArray(size)

            fun fromParcel(parcel: Parcel): ForeignArea = ForeignArea(parcel)

            fun newItemArray(size: Int): Array<ForeignArea?> = arrayOfNulls(size)
        }
    }

    data class Country(
            var id: Int,
            var name: String
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Country> = CountryCreator()
        }

        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        class CountryCreator : Parcelable.Creator<Country> {
            override fun createFromParcel(parcel: Parcel): Country = fromParcel(parcel)

            override fun newArray(size: Int): Array<Country?> = newItemArray(size)

            fun fromParcel(parcel: Parcel): Country = Country(parcel)

            fun newItemArray(size: Int): Array<Country?> = arrayOfNulls(size)
        }
    }

    class AddressItemBeanCreator : Parcelable.Creator<AddressItemBean> {
        override fun createFromParcel(parcel: Parcel): AddressItemBean = fromParcel(parcel)

        override fun newArray(size: Int): Array<AddressItemBean?> = newItemArray(size)

        fun fromParcel(parcel: Parcel): AddressItemBean = AddressItemBean(parcel)

        fun newItemArray(size: Int): Array<AddressItemBean?> = arrayOfNulls(size)
    }

    /**
     * Keeps the order of cities, so an index from findCityIndex selects the same name here.
     */
    val cityNames: List<String>
        get() = cities.map { it.name }

    val countryName: List<String>
        get() = countries.map { it.name }

    /**
     * Same rule as City.findCityAreaIndex but over cities: with cities named A, B, C, the name B
     * gives 1, while null or D gives defaultIndex; with duplicate names the first one wins.
     */
    fun findCityIndex(name: String?, defaultIndex: Int): Int {
        if (TextUtils.isEmpty(name)) {
            return defaultIndex
        }

        for ((index, city) in cities.withIndex()) {
            if (city.name == name) {
                return index
            }
        }

        return defaultIndex
    }

    /**
     * Returns the position of the first country with that id, or -1 when none matches; unlike
     * findCityIndex, it takes no default from the caller.
     */
    fun findCountryIndex(countryId: Int): Int {
        for ((index, country) in countries.withIndex()) {
            if (country.id == countryId) {
                return index
            }
        }

        return -1
    }

    /**
     * Reverse of findCountryIndex with a bounds check: with three countries, index 2 gives the
     * third country's id, while -1 or 3 gives -1.
     */
    fun findCountryId(index: Int): Int = if (index >= 0 && index < countries.size) {
        countries[index].id
    } else {
        -1
    }
}
