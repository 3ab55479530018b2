// Draws the sprite's texture with its alpha multiplied by the mask's alpha (u_mask, texture unit 1),
// so an icon takes the mask's rounded shape.
#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform sampler2D u_mask;

void main()
{
    vec4 texColor = texture2D(u_texture, v_texCoords);
    float mask = texture2D(u_mask, v_texCoords).a;
    gl_FragColor = v_color * vec4(texColor.rgb, texColor.a * mask);
}
