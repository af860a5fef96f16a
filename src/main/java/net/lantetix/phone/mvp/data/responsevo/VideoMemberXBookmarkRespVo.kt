/*
 * Video bookmark entry whose param is typed as MemberXBookmarkRespVo.Video.
 */
package net.lantetix.phone.mvp.data.responsevo

class VideoMemberXBookmarkRespVo : MemberXBookmarkRespVo<MemberXBookmarkRespVo.Video>()
