/*
 * Builds a CameraAgent of the chosen type with a preset camera id, and holds the single executor
 * that every agent's tasks run on, created on first use.
 */
package app.camera

import app.executor.GExecutor
import kotlin.jvm.JvmStatic

class CameraAgentFactory {

    companion object {

        @JvmStatic
        val executor: GExecutor by lazy { GExecutor.getInstance("GCamera") }
    }

    class CameraAgentBuilder {

        /**
         * Any value other than 0, including this default, yields a Camera2Agent.
         */
        private var agentType = 1
        private var cameraId = 0

        fun withAgentType(type: Int): CameraAgentBuilder {
            this.agentType = type
            return this
        }

        fun withCameraId(cameraId: Int): CameraAgentBuilder {
            this.cameraId = cameraId
            return this
        }

        fun build(): CameraAgent {
            // type 0 selects the android.hardware.Camera based agent
            val agent: CameraAgent = if (agentType == 0) {
                Camera1Agent()
            } else {
                Camera2Agent()
            }
            // The id is stored on the agent here; opening still takes its own id argument.
            agent.setCameraId(cameraId)
            return agent
        }
    }
}
