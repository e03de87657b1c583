/*
 * Pairs a display title with the network environment it selects.
 */
package cn.com.norvarex.video.huoxbao.common.debug.adapter

import cn.com.taldavia.common.config.NetworkConfig

class EnvSelection(val title: String, val env: NetworkConfig.StatusType)
