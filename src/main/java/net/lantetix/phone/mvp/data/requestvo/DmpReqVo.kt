package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * This is serialized with Gson. cookie_id and session_id are fixed at construction, while every
 * other section is assigned afterward and stays null until set.
 */
class DmpReqVo(@SerializedName("cookie_id")
			   private val cookieId: String, @SerializedName("session_id")
			   private val sessionId: String) : Serializable {

	/**
	 *
	 * @return `event_type`
	 */
	@SerializedName("event_type")
	var eventType: String = EVENT_TYPE_PAGE

	/**
	 *
	 * @return `page`
	 */
	/**
	 *
	 * @param page `page`
	 */
	var page: Page? = null

	/**
	 *
	 * @return `gps`
	 */
	/**
	 *
	 * @param gps `gps`
	 */
	var gps: Gps? = null

	/**
	 *
	 * @return `user`
	 */
	/**
	 *
	 * @param user `user`
	 */
	var user: User? = null

	/**
	 *
	 * @return `app`
	 */
	/**
	 *
	 * @param app `app`
	 */
	var app = DmpReqVo.App()

	/**
	 *
	 * @return `cookie_mapping`
	 */
	/**
	 *
	 * @param cookieMapping `cookie_mapping`
	 */
	@SerializedName("cookie_mapping")
	var cookieMapping: CookieMapping? = null

	/**
	 *
	 * @return `event_property`
	 */
	/**
	 *
	 * @param eventProperty `event_property`
	 */
	@SerializedName("event_property")
	var eventProperty: String? = null


	/**
	 * This is non-null by default, so every event carries an app section. type and version are
	 * preset, but deviceId is not.
	 */
	class App : Serializable {

		/**
		 *
		 * @return `type`
		 */
		/**
		 *
		 * @param type `type`
		 */
		var type = "android"

		/**
		 *
		 * @return `version`
		 */
		/**
		 *
		 * @param version `version`
		 */
		var version = "1.1.0"

		/**
		 *
		 * @return `device_id`
		 */
		/**
		 *
		 * @param deviceId `device_id`
		 */
		@SerializedName("device_id")
		var deviceId: String? = null

	}

	/**
	 * Both coordinates default to 0.0, so an assigned Gps with no values reports lat 0 and lng 0
	 * instead of leaving them out.
	 */
	class Gps : Serializable {

		/**
		 *
		 * @return `lat`
		 */
		/**
		 *
		 * @param lat `lat`
		 */
		var lat: Double = 0.0

		/**
		 *
		 * @return `lng`
		 */
		/**
		 *
		 * @param lng `lng`
		 */
		var lng: Double = 0.0
	}

	/**
	 * verified is a nullable Int, so it is left out of the JSON until it is set.
	 */
	class User : Serializable {

		/**
		 *
		 * @return `id`
		 */
		/**
		 *
		 * @param id `id`
		 */
		var id: String? = null

		/**
		 *
		 * @return `verified`
		 */
		/**
		 *
		 * @param verified `verified`
		 */
		var verified: Int? = null

	}

	/**
	 * This is sent as cookie_mapping.et_token, and it is absent when either the section or the
	 * token is null.
	 */
	class CookieMapping : Serializable {

		/**
		 *
		 * @return `et_token`
		 */
		/**
		 *
		 * @param etToken `et_token`
		 */
		@SerializedName("et_token")
		var etToken: String? = null
	}


	/**
	 * type is required. category, item, campaign, uri and title are optional and stay null unless
	 * assigned.
	 */
	class Page(
			/** page type */
			var type: String
	) : Serializable {

		/**
		 *
		 * @return `category`
		 */
		/**
		 *
		 * @param category `category`
		 */
		var category: Category? = null

		/**
		 *
		 * @return `item`
		 */
		/**
		 *
		 * @param item `item`
		 */
		var item: Item? = null

		/**
		 *
		 * @return `campaign`
		 */

		var campaign: Campaign? = null
			/**
			 *
			 * @param campaign `campaign`
			 */
			set(campaign) {
				field = campaign
			}

		/**
		 *
		 * @return `uri`
		 */

		var uri: String? = null // 頁面網址

		/**
		 *
		 * @return `title`
		 */

		var title: String? = null // 頁面標題
			/**
			 *
			 * @param title `title`
			 */
			set(title) {
				field = title
			}

		/**
		 * The ACTION_* and CATEGORY_* constants below are the named values for action and
		 * category.
		 */
		class Campaign : Serializable {

			/**
			 *
			 * @return `name`
			 */
			/**
			 *
			 * @param name `name`
			 */
			var name: String? = null

			/**
			 *
			 * @return `category`
			 */
			/**
			 *
			 * @param category `category`
			 */
			var category: String? = null

			/**
			 *
			 * @return `action`
			 */
			/**
			 *
			 * @param action `action`
			 */
			var action: String? = null

			/**
			 *
			 * @return `label`
			 */
			/**
			 *
			 * @param label `label`
			 */
			var label: String? = null


			/**
			 * Constructor.
			 *
			 * @param name     name
			 * @param category category
			 * @param action   action
			 * @param label    label
			 */
			constructor(name: String?, category: String?, action: String?, label: String?) {
				this.name = name
				this.category = category
				this.action = action
				this.label = label
			}

			companion object {

				/** action leave  */
				const val ACTION_LEAVE = "leave"

				/** action tracking  */
				const val ACTION_TRACKING = "tracking"

				/** action view  */
				const val ACTION_VIEW = "view"

				/** category participant  */
				const val CATEGORY_PARTICIPANT = "participant"

				/** category tab  */
				const val CATEGORY_TAB = "tab"

				/** category video  */
				const val CATEGORY_VIDEO = "video"
			}
		}

		/**
		 * id is a non-null Long that defaults to 0, so it is always serialized, as 0 when unset.
		 */
		class Category : Serializable {

			/**
			 *
			 * @return `id`
			 */
			/**
			 *
			 * @param id `id`
			 */
			var id: Long = 0

			/**
			 *
			 * @return `name`
			 */
			/**
			 *
			 * @param name `name`
			 */
			var name: String? = null
		}

		/**
		 * id defaults to 0 and is always serialized. categoryIdList is a single String, not a
		 * list.
		 */
		class Item : Serializable {

			/**
			 *
			 * @return `id`
			 */
			/**
			 *
			 * @param id `id`
			 */
			var id: Long = 0

			/**
			 *
			 * @return `name`
			 */
			/**
			 *
			 * @param name `name`
			 */
			var name: String? = null

			/**
			 *
			 * @return `category_id_list`
			 */
			/**
			 *
			 * @param categoryIdList `category_id_list`
			 */
			@SerializedName("category_id_list")
			var categoryIdList: String? = null

			/**
			 *
			 * @return `publish_date`
			 */
			/**
			 *
			 * @param publishDate `publish_date`
			 */
			@SerializedName("publish_date")
			var publishDate: String? = null
		}

	}


	/**
	 * eventType defaults to EVENT_TYPE_PAGE. PROPERTY_* values match eventProperty, and
	 * PAGE_TYPE_* values match Page.type.
	 */
	companion object {

		/** event type page  */
		const val EVENT_TYPE_PAGE = "page"

		/** event type click  */
		const val EVENT_TYPE_CLICK = "click"

		/** event property lantetix  */
		const val PROPERTY_LANTETIX = "lantetix"

		/** event property dalemon  */
		const val PROPERTY_DALEMON = "dalemon"

		/** event property etstar  */
		const val PROPERTY_ETSTAR = "etstar"

		/** page type home  */
		const val PAGE_TYPE_HOME = "home"

		/** page type category  */
		const val PAGE_TYPE_CATEGORY = "category"

		/** page type item  */
		const val PAGE_TYPE_ITEM = "item"

		/** page type campaign  */
		const val PAGE_TYPE_CAMPAIGN = "campaign"
	}

}
