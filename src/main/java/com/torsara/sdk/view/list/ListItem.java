/*
 * Wraps one content drawable in a grid cell and draws a tinted nine-patch background behind it.
 * setDimensions derives a background rectangle inset by padding and a content rectangle inset
 * further by margins. The rectangles treat y as the top edge, so the background is drawn from y
 * minus its height. Padding and margins are copied from the ItemStyle passed to setStyle, while
 * the background colour is picked from the style at each draw by the selected and alternate flags
 * that the owning list sets.
 */
package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class ListItem implements IDrawable {
	
	/**
	 * Rectangle the background is drawn in; only setDimensions recomputes it, so setPosition does
	 * not move it.
	 */
	private Rectangle _backgroundDim;
	private Rectangle _dimensions;

	private IDrawable _content;
	
	private float _paddingTop;
	private float _paddingBottom;
	private float _paddingLeft;
	private float _paddingRight;
	
	private float _marginBottom;
	private float _marginTop;
	private float _marginLeft;
	private float _marginRight;
	
	private boolean _isAlternate;
	private boolean _isSelected;
	
	/**
	 * Shared with other items by the owning list; read at every draw for colours and the
	 * nine-patch.
	 */
	private ItemStyle _style;
	
	public ListItem(IDrawable content)
	{
		_content = content;
		initialize();
	}
	
	@Override
	public void draw (SpriteBatch batch)
	{
		selectBackgroundToRender (batch);
		
		if (_content != null)
			_content.draw (batch);
	}
	
	@Override
	public void dispose ()
	{
		if(_content != null)
		{
			_content.dispose();
			_content = null;
		}
	}
	
	@Override
	public Vector2 getDrawableSize ()
	{
		return _dimensions.getSize(new Vector2());
	}
	
	@Override
	public void setPosition (Vector2 position)
	{
		if(position != null)
		{
			_dimensions.setPosition(position);
			// The content gets the same origin, not its margin-inset position.
			_content.setPosition(position);
		}
	}

	@Override
	public void setPosition(float x, float y)
	{
		 _dimensions.setPosition(x, y);
		 _content.setPosition(x, y);
	}

	@Override
	public void setDimensions (Rectangle dimensions)
	{
		_dimensions = dimensions;
		
		// Example: cell (100, 300, 90, 50) with padding 5 on every side gives background (105,
		// 295, 80, 40); margins of 2 then give content (107, 293, 76, 36).
		_backgroundDim = getDimensionsWithPadding();
		Rectangle contentDim = getDimensionsWithMargins(_backgroundDim);
		
		_content.setDimensions(contentDim);
	}
	
	public void setContent(IDrawable contentItem)
	{
		// The old content is disposed, so it must not be used elsewhere; the new content is not
		// sized until the next setDimensions.
		_content.dispose();
		_content = contentItem;
	}
	
	public void setStyle(ItemStyle style)
	{
		// Only padding and margins are copied here; colours and the nine-patch are read from the
		// style at draw time.
		_style = style;
		
		float padLeft = _style.getPaddingLeft();
		float padRight = _style.getPaddingRight();
		float padTop = _style.getPaddingTop();
		float padBottom = _style.getPaddingBottom();
		setPadding (padLeft, padRight, padTop, padBottom);
		
		float marginLeft = _style.getMarginLeft();
		float marginRight = _style.getMarginRight();
		float marginTop = _style.getMarginTop();
		float marginBottom = _style.getMarginBottom();
		setMargins (marginLeft, marginRight, marginTop, marginBottom);		
	}
	
	public ItemStyle getStyle()
	{
		return _style;
	}
	
	public void setIsAlternate(boolean isAlternate)
	{
		_isAlternate = isAlternate;
	}
	
	public void setIsSelected(boolean isSelected)
	{
		_isSelected = isSelected;
	}

	public Rectangle getDimensions ()
	{
		return _dimensions;
	}
	
	public void setPadding(float padding)
	{
		setPadding(padding, padding, padding, padding);
	}
	
	public void setPadding(float paddingLeft, float paddingRight, float paddingTop, float paddingBottom)
	{
		_paddingLeft = paddingLeft;
		_paddingRight = paddingRight;
		_paddingTop = paddingTop;
		_paddingBottom = paddingBottom;
	}
	
	public void setMargins(float marginLeft, float marginRight, float marginTop, float marginBottom)
	{
		_marginLeft = marginLeft;
		_marginRight = marginRight;
		_marginTop = marginTop;
		_marginBottom = marginBottom;
	}
	
	public Rectangle getDimensionsWithPadding()
	{
		// A new Rectangle built from _dimensions on each call, so _dimensions must already be set.
		Rectangle adjustedRect = new Rectangle();
		adjustedRect.x = _dimensions.x + _paddingLeft;
		adjustedRect.y = _dimensions.y - _paddingBottom;
		adjustedRect.width = _dimensions.width - _paddingLeft - _paddingRight;
		adjustedRect.height = _dimensions.height - _paddingTop - _paddingBottom;
		
		return adjustedRect;
	}
	
	private Rectangle getDimensionsWithMargins(Rectangle origDim)
	{
		Rectangle marginDim = new Rectangle();
		marginDim.x = origDim.x + _marginLeft;
		marginDim.y = origDim.y - _marginTop;
		marginDim.width = origDim.width - _marginLeft - _marginRight;
		marginDim.height = origDim.height - _marginTop - _marginBottom;
		
		return marginDim;
	}
	
	private void initialize()
	{
		// Content must be non-null: the cell starts at the content's own size at the origin until
		// the list assigns real dimensions.
		_dimensions = new Rectangle(0, 0, _content.getDrawableSize().x, _content.getDrawableSize().y);
		_paddingLeft = 0;
		_paddingRight = 0;
		_paddingTop = 0;
		_paddingBottom = 0;
		_marginLeft = 0;
		_marginRight = 0;
		_marginTop = 0;
		_marginBottom = 0;
		// A default style means draw never meets a null style before setStyle is called.
		_style = new ItemStyle();
	}
	
	private void selectBackgroundToRender (Batch batch)
	{
		// Selected beats alternate, which beats the plain background colour.
		if(_isSelected)
			renderBackground(batch, _style.getSelectedColor());
		else
		{
			if(_isAlternate)
				renderBackground(batch, _style.getAlternateColor());
			else
				renderBackground(batch, _style.getBackgroundColor());
		}
	}
	
	private void renderBackground (Batch batch, Color color)
	{
		NinePatch background = _style.getBackgroundImage();
		// Without a nine-patch no background is drawn; the colour only tints the image, and the
		// batch is reset to white so the content is not tinted.
		if(background != null)
		{
			batch.setColor(color);
			// Drawn from y minus height because _backgroundDim.y is its top edge.
			background.draw(batch, _backgroundDim.x, _backgroundDim.y-_backgroundDim.height, _backgroundDim.width, _backgroundDim.height);
			batch.setColor(1f, 1f, 1f, 1f);
		}
	}	
}
